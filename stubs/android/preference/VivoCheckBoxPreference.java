// Stand-in for the ROM's styled check box preference android.preference.VivoCheckBoxPreference:
// the platform CheckBoxPreference.
package android.preference;

import android.content.Context;
import android.util.AttributeSet;

public class VivoCheckBoxPreference extends CheckBoxPreference {

    public VivoCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
