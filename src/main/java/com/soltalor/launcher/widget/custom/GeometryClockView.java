/*
 * Renders a launcher widget of up to four tiles (clock, date, weather, alarm schedule), each
 * styled from a JSON list of GeometryItemBean entries with a background shape, tint and text
 * color. setColorName and updateTypeLegacy each rebuild the view from scratch: they inflate a
 * fresh binding, hide every tile, parse the JSON with Gson, optionally pick a random shape preset
 * and tint palette, then show and style the tiles named in the list. Each rebuild then starts
 * background work: the next system alarm is read and posted to the clock text, and calendar events
 * are loaded into a RecyclerView once READ_CALENDAR is granted. The static randomShapes,
 * randomColorIndex and pendingPermissionView fields are shared by every instance.
 */
package com.soltalor.launcher.widget.custom;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.databinding.GeometryClockWidgetBinding;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.request.Request;
import com.lib.widgetbox.calendarwidget.CalendarWidgetView;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.CollectionUtils;
import com.midelor.util.ScreenUtils;
import com.weather.widget.LiuDigtalClock;

import intents.IntentFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The view is its own click listener for the whole widget; the clock and date tiles get separate
 * listeners during each rebuild, which open either the click intent or the clock app.
 */
public class GeometryClockView extends OSBasicWidget implements View.OnClickListener {
    /**
     * Resolved once in the constructor; when it is null, openClickIntent falls back to the system
     * alarms screen on API 19+.
     */
    private final Intent clickIntent;
    private int clockTextColor = Color.WHITE;

    // 背景着色调色板，每组三种颜色
    public static final int[] tintPalette1 = {-80023, -16731987, -3507527};
    public static final int[] tintPalette2 = {-6697831, -10053325, -13408717};
    public static final int[] tintPalette3 = {-7874118, -675167, -337582};
    public static final int[] tintPalette4 = {-2247321, -2055041, -6772545};
    public static final int[] tintPalette5 = {-11065296, -2576208, -5212031};
    public static final int[] tintPalette6 = {-914163, -13261, -13421671};
    public static final int[] tintPalette7 = {-147498, -10040658, -6300952};
    public static final int[] tintPalette8 = {-6710887, -3355444, -13421773};
    public static final int[] tintPalette9 = {-3394663, -13159, -39322};
    public static final int[] tintPalette10 = {-6710784, -6750157, -3368500};
    /**
     * Preset shape group chosen when the first item's bgShape is "random". It is static, so
     * updateTypeLegacy reuses the same group across instances and rebuilds, while setColorName
     * re-rolls it or resets it to null.
     */
    public static String[] randomShapes = null;
    /**
     * Palette number from 1 to 10 chosen when the first item asks for a random color; -1 means
     * none is chosen. It follows the same reuse and reset rules as randomShapes.
     */
    public static int randomColorIndex = -1;

    /**
     * Replaced on every rebuild and null until the first setColorName or updateTypeLegacy call,
     * which is why the posted callbacks and refreshSchedule check it before use.
     */
    private GeometryClockWidgetBinding binding;
    private ScheduleAdapter scheduleAdapter;
    private int dateTextColor = Color.WHITE;
    /**
     * Read by ScheduleAdapter when rows are bound, so schedule rows take the color set by the last
     * weather or schedule item in the JSON.
     */
    private int scheduleTextColor = Color.WHITE;

    public GeometryClockView(Context context, AttributeSet attrs) throws IOException {
        this(context, attrs, 0);
    }

    /**
     * defStyle is accepted but super always receives 0. The layout goes into the base class's
     * container, whose gradient start and end colors are set with zero alpha so the container
     * draws no visible gradient.
     */
    public GeometryClockView(Context context, AttributeSet attrs, int defStyle) throws IOException {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.geometry_clock_widget, container);
        container.setStartColor(0x00FFFFFF);
        container.setEndColor(0x00FFFFFF);
        clickIntent = LiuDigtalClock.getClockIntent(context);

        // 设置整个 widget 的点击事件
        setOnClickListener(this);
    }


    @Override
    public String getTitle() {
        return null;
    }

    /**
     * A non-empty url takes priority: the current background and tint are cleared and the request
     * helper loads the preview, with bgShape passed along. Otherwise each known shape name maps to
     * a bundled drawable, and any other name is looked up as a drawable resource by that name,
     * such as "geo_3_1" from setColorName's default JSON.
     */
    private void setBackgroundShape(View shapeView, String bgShape, String url) {
        if (!TextUtils.isEmpty(url)) {
            shapeView.setBackgroundDrawable(null);
            ViewCompat.setBackgroundTintList(shapeView, null);
            Request.Companion.setPreview(getContext(), shapeView, bgShape, url, 0, null);
            return;
        }
        int shapeResId;
        switch (bgShape) {
            case "round_square":
                shapeResId = R.drawable.z2;
                break;
            case "square":
                shapeResId = R.drawable.A2;
                break;
            case "circle":
                shapeResId = R.drawable.q2;
                break;
            case "teardrop":
                shapeResId = R.drawable.F2;
                break;
            case "heart":
                shapeResId = R.drawable.s2;
                break;
            case "hive":
                shapeResId = R.drawable.v2;
                break;
            case "round_pentagon":
                shapeResId = R.drawable.y2;
                break;
            case "square_small_corner":
                shapeResId = R.drawable.H2;
                break;
            case "shape3":
                shapeResId = R.drawable.k2;
                break;
            case "shape8":
                shapeResId = R.drawable.n2;
                break;
            case "shape16":
                shapeResId = R.drawable.g2;
                break;
            case "shape19":
                shapeResId = R.drawable.h2;
                break;
            case "shape20":
                shapeResId = R.drawable.i2;
                break;
            case "shape21":
                shapeResId = R.drawable.j2;
                break;

            case "amber":
                shapeResId = R.drawable.p2;
                break;

            default:
                try {
                    // 按名称查找 drawable 资源
                    int resId = getResources().getIdentifier(bgShape, "drawable", getContext().getPackageName());
                    // getIdentifier returns 0 when no drawable has that name, so in that case the
                    // background is left as it was.
                    if (resId > 0) {
                        shapeView.setBackgroundResource(resId);
                    }
                } catch (Exception e) {
                    // 忽略异常
                }
                // The default branch applies its own resource, so it returns before the shared
                // setBackgroundResource call, which would otherwise need shapeResId to be set.
                return;
        }
        shapeView.setBackgroundResource(shapeResId);
    }

    // 异步加载下一次闹钟
    private void loadNextAlarmAsync() {
        // Runs only on API 21+, where AlarmManager.getNextAlarmClock exists; the query is handed
        // to AsynHttpRequest.execute and its result comes back to the view through post.
        if (Utilities.isSdkAtLeast21) {
            AsynHttpRequest.execute(this::queryNextAlarm);
        }
    }

    /**
     * Any exception from building or starting the clock intent is swallowed, so a tap on the date
     * tile cannot crash the host.
     */
    private void openClockApp(Context context) {
        try {
            Intent toLaunch = IntentFactory.createClockIntent(context);
            context.startActivity(toLaunch);
        } catch (Exception e) {
            // 忽略异常
        }
    }

    /**
     * On API 23+ without READ_CALENDAR, it shows the permission text, wires it to
     * requestCalendarPermission and returns, so no query is made. With the permission it hides
     * that text. On older APIs, or while binding is null, it goes straight to loading events in
     * the background.
     */
    private void refreshSchedule(Context context, long currentTime) {
        // 检查并请求日历权限
        if (com.midelor.util.Utilities.isSdkAtLeast23) {
            int permissionResult = getContext().checkSelfPermission(Manifest.permission.READ_CALENDAR);
            if (binding != null) {
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    // 显示权限请求按钮
                    binding.scheduleLayout.permissionText.setVisibility(View.VISIBLE);
                    binding.scheduleLayout.permissionText.setOnClickListener(this::requestCalendarPermission);
                    return;
                } else {
                    // 隐藏权限请求按钮
                    binding.scheduleLayout.permissionText.setVisibility(View.GONE);
                }
            }
        }
        // 加载日历事件
        AsynHttpRequest.execute(() -> loadCalendarEvents(context, currentTime));
    }

    /**
     * Colors the clock, date, permission and weather texts. A later setDateTextColor or
     * setScheduleTextColor call in the same rebuild overrides the shared ones, so the order of
     * items in the JSON decides the final colors. White clears the icon's color filter; any other
     * color tints the icon.
     */
    private void setClockTextColor(int i) {
        clockTextColor = i;
        binding.clockLayout.timeText.setTextColor(i);
        binding.clockLayout.clockSubText.setTextColor(i);
        binding.dateLayout.dateTitleText.setTextColor(i);
        binding.dateLayout.dateText.setTextColor(i);

        binding.scheduleLayout.permissionText.setTextColor(i);

        binding.weatherLayout.weatherText.setTextColor(i);

        if (i == Color.WHITE) {
            binding.clockLayout.clockIcon.setColorFilter(null);
        } else {
            binding.clockLayout.clockIcon.setColorFilter(i);
        }

    }

    // 设置日期文本颜色
    private void setDateTextColor(int i) {
        dateTextColor = i;
        binding.dateLayout.dateTitleText.setTextColor(i);
        binding.dateLayout.dateText.setTextColor(i);
    }

    // 设置日程文本颜色
    private void setScheduleTextColor(int i) {
        // Also stored for schedule rows; rows already bound keep their old color until they are
        // bound again.
        scheduleTextColor = i;
        binding.scheduleLayout.permissionText.setTextColor(i);
        binding.weatherLayout.weatherText.setTextColor(i);
    }

    // 显示闹钟时间
    private void showAlarmTime(SimpleDateFormat sdf, Date nextAlarmDate) {
        if (binding != null) {
            binding.clockLayout.timeText.setText(sdf.format(nextAlarmDate));
        }
    }

    // 查询下一次闹钟
    private void queryNextAlarm() {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo nextAlarm = alarmManager.getNextAlarmClock();
        
        if (nextAlarm != null) {
            // 获取下一次闹钟时间戳
            long nextAlarmTime = nextAlarm.getTriggerTime();
            
            // 转换为Date对象
            Date nextAlarmDate = new Date(nextAlarmTime);
            
            // 格式化为简单的时间格式
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            
            // 在UI线程更新UI
            post(() -> showAlarmTime(sdf, nextAlarmDate));
        }
    }

    // 请求日历权限
    private void requestCalendarPermission(View view) {
        // Only an Activity context can ask for the permission; with any other context, or if
        // access is already granted, the tap does nothing. The request uses request code 3002, and
        // afterwards this instance replaces whatever was stored in pendingPermissionView.
        if (getContext().checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // 检查context是否为Activity
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                // 请求日历权限
                activity.requestPermissions(
                        new String[]{Manifest.permission.READ_CALENDAR},
                        3002
                );
                
                // 保存当前的GeometryClockView实例
                pendingPermissionView = this;
            }
        }
    }


    /**
     * Static, so it holds at most one view: the latest one that requested calendar access.
     */
    public static GeometryClockView pendingPermissionView = null;

    // 设置日程列表
    private void setScheduleList(ArrayList<CalendarWidgetView.CalendarEvent> events) {
        if (binding != null) {
            scheduleAdapter = new ScheduleAdapter(events);
            binding.scheduleLayout.scheduleList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            binding.scheduleLayout.scheduleList.setAdapter(scheduleAdapter);
        }
    }

    // 加载日历事件
    private void loadCalendarEvents(Context context, long currentTime) {
        // 通过CalendarWidgetView获取日历事件
        ArrayList<CalendarWidgetView.CalendarEvent> events = CalendarWidgetView.Companion.queryEvents(context, currentTime);
        
        // 在UI线程更新UI
        post(() -> setScheduleList(events));
    }


    /**
     * Clock tile listener set by setColorName; onClockItemTap does the same for updateTypeLegacy.
     */
    private void onClockItemClick(View view) {
        openClickIntent();
    }

    /**
     * Date tile listener set by setColorName; onDateItemTap does the same for updateTypeLegacy.
     */
    private void onDateItemClick(View view) {
        openClockApp(getContext());
    }


    private void onClockItemTap(View view) {
        openClickIntent();
    }

    private void onDateItemTap(View view) {
        openClockApp(getContext());
    }

    // 按颜色组（bgIndex）和条目位置（item）为背景着色
    private void applyBackgroundTint(View icon, int bgIndex, int item) {
        if (item == -1) {

            ViewCompat.setBackgroundTintList(icon, null);
        }
        int tintColor;
        switch (bgIndex) {
            case 1:
                tintColor = tintPalette1[item];
                break;
            case 2:
                tintColor = tintPalette2[item];
                break;
            case 3:
                tintColor = tintPalette3[item];
                break;
            case 4:
                tintColor = tintPalette4[item];
                break;
            case 5:
                tintColor = tintPalette5[item];
                break;
            case 6:
                tintColor = tintPalette6[item];
                break;
            case 7:
                tintColor = tintPalette7[item];
                break;
            case 8:
                tintColor = tintPalette8[item];
                break;
            case 9:
                tintColor = tintPalette9[item];
                break;
            case 10:
                tintColor = tintPalette10[item];
                break;

            default:
                return;
        }
        ViewCompat.setBackgroundTintList(icon, ColorStateList.valueOf(tintColor));
    }

    /**
     * 打开时钟 App 的 Intent（默认点击行为）
     */
    protected void openClickIntent() {
        // Prefers the intent resolved in the constructor. Failures to start either intent are
        // swallowed.
        if (clickIntent != null) {
            try {
                getContext().startActivity(clickIntent);
            } catch (Exception e) {
                // ignore
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // 未指定点击行为，默认打开系统闹钟 App
            Intent intent = new Intent(android.provider.AlarmClock.ACTION_SHOW_ALARMS);
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Same rebuild as setColorName with these differences: the default JSON uses named shapes,
     * widgetType is not stored, a random shape group or palette is reused from the static fields
     * once set instead of drawn again, and the tint is applied even to default shapes. A null or
     * empty type falls back to the three-tile default.
     */
    public void updateTypeLegacy(String type) {
        // Clears the previous children, since each call inflates and attaches a new binding below.
        removeAllViews();

        String json = TextUtils.isEmpty(type)
                ? "[\n" +
                "  {\n" +
                "    \"type\": \"geometry_type_clock\",\n" +
                "    \"bgColor\": \"0\",\n" +
                "    \"bgShape\": \"circle\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"type\": \"geometry_type_date\",\n" +
                "    \"bgColor\": \"1\",\n" +
                "    \"bgShape\": \"round_square\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"type\": \"geometry_type_weather\",\n" +
                "    \"bgColor\": \"2\",\n" +
                "    \"bgShape\": \"shape3\"\n" +
                "  } \n" +
                "]"
                : type;

        binding = GeometryClockWidgetBinding.inflate(LayoutInflater.from(getContext()), this, true);
        // The binding root is centered inside this FrameLayout.
        FrameLayout.LayoutParams crossSAxisWrapLp = (FrameLayout.LayoutParams) binding.getRoot().getLayoutParams();
        crossSAxisWrapLp.gravity = Gravity.CENTER;
        ArrayList<GeometryItemBean> list = new Gson().fromJson(json, new TypeToken<ArrayList<GeometryItemBean>>() {
        }.getType());

        // Every tile starts INVISIBLE, so it still takes space, and only the types present in the
        // list are made visible.
        binding.clockLayout.getRoot().setVisibility(View.INVISIBLE);
        binding.dateLayout.getRoot().setVisibility(View.INVISIBLE);
        binding.weatherLayout.getRoot().setVisibility(View.INVISIBLE);
        binding.scheduleLayout.getRoot().setVisibility(View.INVISIBLE);

        binding.clockLayout.getRoot().setOnClickListener(this::onClockItemTap);
        binding.dateLayout.getRoot().setOnClickListener(this::onDateItemTap);

        // generate random shapes for all items if bgShape is "random" (only once)
        String[] randomShapesForItems = null;
        // Only the first item's bgShape decides. Once randomShapes is set, later legacy rebuilds
        // reuse it even if their JSON no longer asks for "random".
        if (randomShapes == null && CollectionUtils.isNotEmpty(list) && TextUtils.equals("random", list.get(0).getBgShape())) {
            ArrayList<String[]> shapesColorList = com.soltalor.launcher.widget.custom.GeometryClockSettingActivity.Companion.getPresets();
            // nextInt(size - 1) + 1 yields an index from 1 to size - 1; with 5 presets it is 1..4,
            // so preset 0 is never chosen.
            int randomIndex = new Random().nextInt(shapesColorList.size() - 1) + 1; // 跳过第一个
            String[] randomGroup = shapesColorList.get(randomIndex);
            randomShapesForItems = randomGroup;
            randomShapes = randomGroup;
        } else if (randomShapes != null) {
            randomShapesForItems = randomShapes;
        }

        // generate random color index for all items if bgColorIndex is 0 (only once)
        int randomColorIndexForItems = -1;
        // A palette is drawn only when the first item has color index 0 and no preview url.
        // nextInt(10) + 1 yields 1..10, matching the cases in applyBackgroundTint.
        if (randomColorIndex == -1 && CollectionUtils.isNotEmpty(list) && list.get(0).getBgColorIndex() == 0 && TextUtils.isEmpty(list.get(0).getPreview_url())) {
            randomColorIndexForItems = new Random().nextInt(10) + 1;
            randomColorIndex = randomColorIndexForItems;
        } else if (randomColorIndex != -1) {
            randomColorIndexForItems = randomColorIndex;
        }

        for (int j = 0; j < list.size(); j++) {
            GeometryItemBean bean = list.get(j);
            String bgShape = bean.getBgShape();
            // Preset shapes replace item shapes by position; items beyond the preset's length keep
            // their own bgShape.
            if (randomShapesForItems != null && j < randomShapesForItems.length) {
                bgShape = randomShapesForItems[j];
            }
            int bgColorIndex = bean.getBgColorIndex();
            // Only items whose index is 0 take the random palette; explicit indexes are kept.
            if (randomColorIndexForItems != -1 && bgColorIndex == 0) {
                bgColorIndex = randomColorIndexForItems;
            }

            // A missing or unparsable text_color gives white text.
            int color = Color.WHITE;
            if (!TextUtils.isEmpty(bean.getText_color())) {
                try {
                    color = Color.parseColor(bean.getText_color());
                } catch (Exception e) {
                }
            }
            // The item type selects the tile, and unknown types are ignored. Tints use palette
            // slot 0, 1 or 2; the weather and schedule tiles share slot 2 and the same text-color
            // setter.
            if (TextUtils.equals(bean.getType(), "geometry_type_clock")) {
                binding.clockLayout.getRoot().setVisibility(View.VISIBLE);
                setBackgroundShape(binding.clockLayout.clockBackground, bgShape, bean.getPreview_url());
                if (TextUtils.isEmpty(bean.getPreview_url())) {
                    applyBackgroundTint(binding.clockLayout.clockBackground, bgColorIndex, 0);
                }
                // 设置时钟文本颜色
                setClockTextColor(color);
            } else if (TextUtils.equals(bean.getType(), "geometry_type_date")) {
                binding.dateLayout.getRoot().setVisibility(View.VISIBLE);
                setBackgroundShape(binding.dateLayout.dateBackground, bgShape, bean.getPreview_url());
                if (TextUtils.isEmpty(bean.getPreview_url())) {
                    applyBackgroundTint(binding.dateLayout.dateBackground, bgColorIndex, 1);
                }
                // 设置日期文本颜色
                setDateTextColor(color);
            } else if (TextUtils.equals(bean.getType(), "geometry_type_weather")) {
                binding.weatherLayout.getRoot().setVisibility(View.VISIBLE);
                setBackgroundShape(binding.weatherLayout.weatherBackground, bgShape, bean.getPreview_url());
                if (TextUtils.isEmpty(bean.getPreview_url())) {
                    applyBackgroundTint(binding.weatherLayout.weatherBackground, bgColorIndex, 2);
                }
                // 设置天气文本颜色
                setScheduleTextColor(color);
            } else if (TextUtils.equals(bean.getType(), "geometry_type_alarm_schedule")) {
                binding.scheduleLayout.getRoot().setVisibility(View.VISIBLE);
                setBackgroundShape(binding.scheduleLayout.scheduleBackground, bgShape, bean.getPreview_url());
                if (TextUtils.isEmpty(bean.getPreview_url())) {
                    applyBackgroundTint(binding.scheduleLayout.scheduleBackground, bgColorIndex, 2);
                }
                // 设置日程文本颜色
                setScheduleTextColor(color);
            }


        }
        // 加载下一次闹钟
        loadNextAlarmAsync();

        // 刷新日程信息
        refreshSchedule(getContext(), System.currentTimeMillis());
    }


    /**
     * Stores type as widgetType, then rebuilds. Unlike updateTypeLegacy, it draws a fresh random
     * shape group and palette on each call, and it clears the static values when the first item
     * does not ask for them, which affects later legacy rebuilds.
     */
    @Override
    public void setColorName(String type) {
        removeAllViews();
        this.widgetType = type;

        String json = TextUtils.isEmpty(type)
                ? "[\n" +
                "  {\n" +
                "    \"type\": \"geometry_type_clock\",\n" +
                "    \"bgColor\": \"0\",\n" +
                "    \"bgShape\": \"geo_3_1\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"type\": \"geometry_type_date\",\n" +
                "    \"bgColor\": \"1\",\n" +
                "    \"bgShape\": \"geo_3_2\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"type\": \"geometry_type_weather\",\n" +
                "    \"bgColor\": \"2\",\n" +
                "    \"bgShape\": \"geo_3_3\"\n" +
                "  } \n" +
                "]"
                : type;

        binding = GeometryClockWidgetBinding.inflate(LayoutInflater.from(getContext()), this, true);
        FrameLayout.LayoutParams crossSAxisWrapLp = (FrameLayout.LayoutParams) binding.getRoot().getLayoutParams();
        crossSAxisWrapLp.gravity = Gravity.CENTER;
        ArrayList<GeometryItemBean> list = new Gson().fromJson(json, new TypeToken<ArrayList<GeometryItemBean>>() {
        }.getType());

        binding.clockLayout.getRoot().setVisibility(View.INVISIBLE);
        binding.dateLayout.getRoot().setVisibility(View.INVISIBLE);
        binding.weatherLayout.getRoot().setVisibility(View.INVISIBLE);
        binding.scheduleLayout.getRoot().setVisibility(View.INVISIBLE);

        binding.clockLayout.getRoot().setOnClickListener(this::onClockItemClick);
        binding.dateLayout.getRoot().setOnClickListener(this::onDateItemClick);

        // generate random shapes for all items if bgShape is "random"
        String[] randomShapesForItems = null;
        // A new group is drawn on every call. A first item that does not ask for "random" resets
        // randomShapes to null.
        if (CollectionUtils.isNotEmpty(list) && TextUtils.equals("random", list.get(0).getBgShape())) {
            ArrayList<String[]> shapesColorList = GeometryClockSettingActivity.Companion.getPresets();
            // Same draw as in updateTypeLegacy: an index from 1 to size - 1, so preset 0 is
            // skipped.
            int randomIndex = new Random().nextInt(shapesColorList.size() - 1) + 1; // 跳过第一个
            String[] randomGroup = shapesColorList.get(randomIndex);
            randomShapesForItems = randomGroup;
            randomShapes = randomGroup;
        } else {
            randomShapes = null;
        }

        // generate random color index for all items if bgColorIndex is 0
        int randomColorIndexForItems = -1;
        // A new palette is drawn on every call; otherwise randomColorIndex is reset to -1.
        if (CollectionUtils.isNotEmpty(list) && list.get(0).getBgColorIndex() == 0 && TextUtils.isEmpty(list.get(0).getPreview_url())) {
            randomColorIndexForItems = new Random().nextInt(10) + 1;
            randomColorIndex = randomColorIndexForItems;
        } else {
            randomColorIndex = -1;
        }

        for (int j = 0; j < list.size(); j++) {
            GeometryItemBean bean = list.get(j);
            String bgShape = bean.getBgShape();
            if (randomShapesForItems != null && j < randomShapesForItems.length) {
                bgShape = randomShapesForItems[j];
            }
            int bgColorIndex = bean.getBgColorIndex();
            if (randomColorIndexForItems != -1 && bgColorIndex == 0) {
                bgColorIndex = randomColorIndexForItems;
            }

            // -1 is the int value of Color.WHITE, so a missing or unparsable text_color gives
            // white text, as in updateTypeLegacy.
            int color = -1;
            if (!TextUtils.isEmpty(bean.getText_color())) {
                try {
                    color = Color.parseColor(bean.getText_color());
                } catch (Exception e) {
                }
            }
            if (TextUtils.equals(bean.getType(), "geometry_type_clock")) {
                binding.clockLayout.getRoot().setVisibility(View.VISIBLE);
                setBackgroundShape(binding.clockLayout.clockBackground, bgShape, bean.getPreview_url());
                // The default geo_3_1 shape is left untinted. Other shapes without a preview get
                // the palette color.
                if (TextUtils.isEmpty(bean.getPreview_url()) && !TextUtils.equals("geo_3_1", bgShape)) {
                    applyBackgroundTint(binding.clockLayout.clockBackground, bgColorIndex, 0);
                }
                // 设置时钟文本颜色
                setClockTextColor(color);
            } else if (TextUtils.equals(bean.getType(), "geometry_type_date")) {
                binding.dateLayout.getRoot().setVisibility(View.VISIBLE);
                setBackgroundShape(binding.dateLayout.dateBackground, bgShape, bean.getPreview_url());
                if (TextUtils.isEmpty(bean.getPreview_url()) && !TextUtils.equals("geo_3_2", bgShape)) {
                    applyBackgroundTint(binding.dateLayout.dateBackground, bgColorIndex, 1);
                }
                // 设置日期文本颜色
                setDateTextColor(color);
            } else if (TextUtils.equals(bean.getType(), "geometry_type_weather")) {
                binding.weatherLayout.getRoot().setVisibility(View.VISIBLE);
                setBackgroundShape(binding.weatherLayout.weatherBackground, bgShape, bean.getPreview_url());
                if (TextUtils.isEmpty(bean.getPreview_url()) && !TextUtils.equals("geo_3_3", bgShape)) {
                    applyBackgroundTint(binding.weatherLayout.weatherBackground, bgColorIndex, 2);
                }
                // 设置天气文本颜色
                setScheduleTextColor(color);
            } else if (TextUtils.equals(bean.getType(), "geometry_type_alarm_schedule")) {
                binding.scheduleLayout.getRoot().setVisibility(View.VISIBLE);
                setBackgroundShape(binding.scheduleLayout.scheduleBackground, bgShape, bean.getPreview_url());
                // The schedule tile compares against geo_3_3, the same name the weather tile uses.
                if (TextUtils.isEmpty(bean.getPreview_url()) && !TextUtils.equals("geo_3_3", bgShape)) {
                    applyBackgroundTint(binding.scheduleLayout.scheduleBackground, bgColorIndex, 2);
                }
                // 设置日程文本颜色
                setScheduleTextColor(color);
            }
        }
        // 加载下一次闹钟
        loadNextAlarmAsync();
        // 刷新日程信息
        refreshSchedule(getContext(), System.currentTimeMillis());
    }


    @Override
    public void onClick(View v) {
        openClickIntent();
    }

    // 日程适配器
    private class ScheduleAdapter extends RecyclerView.Adapter<ScheduleHolder> {
        private final ArrayList<CalendarWidgetView.CalendarEvent> events;

        public ScheduleAdapter(ArrayList<CalendarWidgetView.CalendarEvent> events) {
            this.events = events;
        }

        @NonNull
        @Override
        public ScheduleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ScheduleHolder(LayoutInflater.from(getContext()).inflate(R.layout.t0, parent, false));
        }

        /**
         * Any exception while getting or starting the calendar intent is ignored.
         */
        private void openCalendarApp(View v) {
            try {
                PackageManager pm = getContext().getPackageManager();
                Intent calendarIntent = com.soltalor.launcher.util.AppUtil.getCalendarIntent();
                getContext().startActivity(calendarIntent);
            } catch (Exception e) {
                // 忽略异常
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ScheduleHolder holder, int position) {
            // 条目高度固定为 28，经 ScreenUtils 换算
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.height = ScreenUtils.INSTANCE.dpToPx(28);
            holder.itemView.setLayoutParams(lp);
            // Every row opens the calendar app, whichever event it shows.
            holder.itemView.setOnClickListener(this::openCalendarApp);
            CalendarWidgetView.CalendarEvent event = events.get(position);
            holder.titleText.setText(event.getTitle());
            // 使用scheduleTextColor设置日程文本颜色
            holder.titleText.setTextColor(scheduleTextColor);
            // 使用scheduleTextColor设置subtitleText颜色
            holder.subtitleText.setTextColor(scheduleTextColor);
            // 使用event.getTimeRange()显示详细时间信息
            if (TextUtils.isEmpty(event.getTimeRange())) {
                holder.subtitleText.setVisibility(View.GONE);
            } else {
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(event.getTimeRange());
            }
            // The event's own color tints the icon, while both texts use the shared
            // scheduleTextColor.
            holder.iconView.setColorFilter(event.getColor());
        }

        @Override
        public int getItemCount() {
            return events.size();
        }
    }

    // ========== ScheduleHolder ==========
    private class ScheduleHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView subtitleText;
        ImageView iconView;
        View itemView;

        public ScheduleHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleText = itemView.findViewById(R.id.Q3);
            subtitleText = itemView.findViewById(R.id.O3);
            iconView = itemView.findViewById(R.id.N3);
        }
    }
}
