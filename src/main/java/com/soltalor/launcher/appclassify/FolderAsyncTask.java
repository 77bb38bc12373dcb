/*
 * Groups the launcher's installed apps into category folders off the main thread and hands the
 * resulting map to a listener. The constructor copies the model's app list on the calling thread.
 * doInBackground then takes a category map from ClassifyUtil.classify and moves package names out
 * of its "Other" list into a category picked by keyword matching on each app's package name and
 * lowercased title. onPostExecute passes that map, or null if classify threw, to the listener
 * registered through setListener. getCategoryTitle is a separate static helper that turns a
 * category key into its localized folder title.
 */
package com.soltalor.launcher.appclassify;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.R;
import com.midelor.AppInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 对App进行分类，得到分类之后的文件夹和其中的App列表
 * 因为可能比较耗时，故放在异步方法中，通过Listener来接收通知
 */
public class FolderAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * 接收分类结果的Listener
     */
    public interface OnClassifySuccessListener {
        /**
         * 当分类结果出来后的通知
         */
        public void onClassifySuccess(HashMap categories);
    }

    /**
     * Read once in onPostExecute; while it is null the result is dropped, so it has to be set
     * before the task finishes.
     */
    private OnClassifySuccessListener listener = null;
    private Context context;
    /**
     * Shallow copy of the model's app list, so the background loop walks its own list rather than
     * the live one; the AppInfo objects themselves are shared with the model.
     */
    private ArrayList apps;
    /**
     * Category name mapped to a list of package names; null until classify returns, and left null
     * if classify throws.
     */
    private HashMap categories;

    public FolderAsyncTask(Context context) {
        this.context = context;
        LauncherAppState app = LauncherAppState.getInstance(context);
        // The copy is taken here on the constructing thread, before any background work starts.
        apps = (ArrayList) app.getModel().allAppsList.data.clone();
    }

    /**
     * 获取category的值所对应的strings.xml中的文字
     */
    public static String getCategoryTitle(Context context, String category) {
        // Zero doubles as "no match", since Android never assigns 0 as a resource id; an unknown
        // category keeps it and falls back to the Other title.
        int resComId = 0;
        String defaultCategory = context.getResources().getString(R.string.category_other);
        // Null or empty returns the Other title before the switch, which would throw on a null
        // string.
        if (TextUtils.isEmpty(category)) {
            return defaultCategory;
        }
        // Matching is exact and case-sensitive: "Game" maps to category_game, but "game" or
        // "Games" falls through to the Other title. Every category that doInBackground assigns has
        // a case here.
        switch (category) {
            case "Other":
                resComId = R.string.category_other;
                break;
            case "Art & Design":
                resComId = R.string.category_art_design;
                break;
            case "Auto & Vehicles":
                resComId = R.string.category_auto_vehicles;
                break;
            case "Beauty":
                resComId = R.string.category_beauty;
                break;
            case "Books & Reference":
                resComId = R.string.category_books_reference;
                break;
            case "Business":
                resComId = R.string.category_business;
                break;
            case "Comics":
                resComId = R.string.category_comics;
                break;
            case "Communication":
                resComId = R.string.category_communication;
                break;
            case "Dating":
                resComId = R.string.category_dating;
                break;
            case "Education":
                resComId = R.string.category_education;
                break;
            case "Entertainment":
                resComId = R.string.category_entertainment;
                break;
            case "Finance":
                resComId = R.string.category_finance;
                break;
            case "Food & Drink":
                resComId = R.string.category_food_drink;
                break;
            case "Game":
                resComId = R.string.category_game;
                break;
            case "Health & Fitness":
                resComId = R.string.category_health_fitness;
                break;
            case "House & Home":
                resComId = R.string.category_house_home;
                break;
            case "Libraries & Demo":
                resComId = R.string.category_libraries_demo;
                break;
            case "Life Style":
                resComId = R.string.category_life_style;
                break;
            case "Maps & Navigation":
                resComId = R.string.category_maps_navigation;
                break;
            case "Medical":
                resComId = R.string.category_medical;
                break;
            case "Music & Audio":
                resComId = R.string.category_music_audio;
                break;
            case "News & Books":
                resComId = R.string.category_news_books;
                break;
            case "Personalization":
                resComId = R.string.category_personalization;
                break;
            case "Photography":
                resComId = R.string.category_photography;
                break;
            case "Productivity":
                resComId = R.string.category_productivity;
                break;
            case "Shopping":
                resComId = R.string.category_shopping;
                break;
            case "Social":
                resComId = R.string.category_social;
                break;
            case "Sports":
                resComId = R.string.category_sports;
                break;
            case "System":
                resComId = R.string.category_system;
                break;
            case "Tools":
                resComId = R.string.category_tools;
                break;
            case "Travel & Local":
                resComId = R.string.category_travel_local;
                break;
            case "Video":
                resComId = R.string.category_video;
                break;
            case "Weather":
                resComId = R.string.category_weather;
                break;
        }
        if (resComId != 0) {
            return context.getResources().getString(resComId);
        } else {
            return defaultCategory;
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The loop below only moves apps that are still in the "Other" list, so apps that
            // classify has already placed elsewhere keep their category.
            categories = ClassifyUtil.classify(this.context);
            // This is the live list inside categories, not a copy, so removing from it changes the
            // map the listener receives.
            ArrayList<String> allApps = (ArrayList<String>) categories.get("Other");
            for (int i = 0; i < apps.size(); i++) {
                AppInfo info = (AppInfo) apps.get(i);
                // The key joins the package name and the lowercased title, e.g. package
                // com.foo.player with title "Music Box" gives "com.foo.player music box". The
                // package part is not lowercased, so keywords only match lowercase letters in it.
                String key = "";
                String category = null;
                // The package part is added only when both the intent and componentName exist;
                // otherwise the key is just a space followed by the title.
                if (info.getIntent() != null && info.componentName != null) {
                    key = info.componentName.getPackageName();
                }
                if (!TextUtils.isEmpty(info.title)) {
                    key = key + " " + info.title.toString().toLowerCase();
                }
                // Keywords are tried in this order and the first hit wins, so "com.foo.gamecamera"
                // becomes Game, not Photography. "com.foo.player music box" reaches "music" and
                // becomes Life Style. Matching is by substring, so a keyword also hits inside
                // longer words, such as "pay" in "display".
                if (key.contains("game")) {
                    category = "Game";
                } else if (key.contains("camera") || key.contains("photo")) {
                    category = "Photography";
                } else if (key.contains("theme") || key.contains("launcher") || key.contains("wallpaper") || key.contains("icon")) {
                    category = "Personalization";
                } else if (key.contains("music") || key.contains("video") || key.contains("audio") || key.contains("pay") || key.contains("bank") || key.contains("mall")) {
                    category = "Life Style";
                } else if (key.contains("call") || key.contains("sms") || key.contains("message") || key.contains("chat") || key.contains("talk") || key.contains("browser") || key.contains("contact") || key.contains("dialer")) {
                    category = "Communication";
                } else if (key.contains("clean") || key.contains("security") || key.contains("lock")) {
                    category = "Tools";
                }
                // The package that gets moved comes from the intent's component, not from the
                // componentName used to build the key; an app with no intent component is never
                // moved.
                String packageName = (info.getIntent() == null || info.getIntent().getComponent() == null) ? null : info.getIntent().getComponent().getPackageName();
                if (category != null && packageName != null) {
                    // The package is removed from Other before it is added to its category, so it
                    // ends up in one list, not both. ArrayList.remove drops only the first
                    // occurrence, so a duplicate entry in Other leaves one copy behind.
                    if (allApps.contains(packageName)) {
                        allApps.remove(packageName);
                        ArrayList categoryApps = (ArrayList) categories.get(category);
                        // A category missing from classify's map gets a new list here, so the
                        // listener may see keys that classify never produced.
                        if (categoryApps == null) {
                            categoryApps = new ArrayList();
                            categories.put(category, categoryApps);
                        }
                        categoryApps.add(packageName);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop and is reported through MobclickAgent. That includes the
            // one thrown when classify's map has no "Other" list. categories keeps the moves made
            // so far and is still delivered.
            MobclickAgent.reportError(this.context, e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // AsyncTask runs onPostExecute on the main thread, so the listener may touch UI.
        super.onPostExecute(v);
        if (listener != null) {
            // categories is null here when classify threw.
            listener.onClassifySuccess(categories);
        }
    }

    /**
     * 设置分类结果的Listener
     */
    public void setListener(OnClassifySuccessListener listener) {
        // onPostExecute reads this field only once, when it runs, so a listener set after that
        // point is never called.
        this.listener = listener;
    }

}
