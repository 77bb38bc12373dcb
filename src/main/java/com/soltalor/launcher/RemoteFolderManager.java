package com.soltalor.launcher;

/** Folders filled from a remote source. None is (FolderInfo.isRemoteFolder is false). */
public class RemoteFolderManager {
    /** The icon to show for a remote folder: the local icon itself. */
    public static FolderIcon createRemoteFolderIcon(FolderIcon folderIcon) {
        return folderIcon;
    }
}
