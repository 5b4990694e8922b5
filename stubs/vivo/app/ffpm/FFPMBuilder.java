// Stand-in for the ROM's fault-record service vivo.app.ffpm.FFPMBuilder: the record is written to
// the log instead of being uploaded.
package vivo.app.ffpm;

import android.util.Log;

public class FFPMBuilder {
    private final StringBuilder record = new StringBuilder();

    public FFPMBuilder(int appId, String appVersion, int module, int trouble) {
        record.append("app=").append(appId).append(" version=").append(appVersion)
                .append(" module=").append(module).append(" trouble=").append(trouble);
    }

    public FFPMBuilder setSubType(String subType) {
        record.append(" subType=").append(subType);
        return this;
    }

    public FFPMBuilder setExData(int key, String value) {
        record.append(" ex").append(key).append('=').append(value);
        return this;
    }

    public FFPMBuilder setReason(String reason) {
        record.append(" reason=").append(reason);
        return this;
    }

    public void buildAndRecord() {
        Log.i("FFPM", record.toString());
    }
}
