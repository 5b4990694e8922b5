/*
 * Groups two marker interfaces for a folder, one view type and one callbacks type, and adds no
 * methods.
 */
package com.vivo.simplelauncher.ui.contract;

import com.vivo.simplelauncher.LauncherStateListener;
import com.vivo.simplelauncher.PresentableView;

public class FolderHost {

    /**
     * folder的view
     */
    public interface FolderView extends PresentableView {}

    /**
     * 和folder沟通的Callbacks
     */
    public interface FolderCallbacks extends LauncherStateListener {}

}
