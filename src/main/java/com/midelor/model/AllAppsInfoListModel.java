package com.midelor.model;

/**
 * The drawer's app-list model that ShortcutInfo.allAppsModel refers to. Nothing reads or writes
 * members of it, so it has none.
 */
public class AllAppsInfoListModel {
}
