/*
 * Runs a settings screen for one roll-photo widget instance. It shows a live RollPhotoViewPreview,
 * two switches that turn the stored past-year list and a user-picked list on or off, a grid of ten
 * style thumbnails, and a snapping horizontal list that pages through the current photos. The two
 * path lists and the two enable flags are fields shared by the switches, the preview, the pager
 * adapter and the date label, so every preview refresh passes all four values to updateData.
 * onCreate loads the stored lists and theme, then runs setupControls before setupPager, because
 * the pager's item count and label read the flags that setupControls loads from preferences.
 */
package com.soltalor.launcher.widget.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.widget.theme.WidgetThemeConfig;

import pastyear.PastYearPhotoLoader;

import photo.roll.PhotoCache;
import photo.roll.PhotoRollView;
import photo.roll.RollPhotoViewPreview;

import com.soltalor.launcher.R;
import com.soltalor.launcher.ToolBarActivity;
import com.soltalor.launcher.databinding.RollPhotoEditActivityLayoutBinding;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.midelor.imageselect.ActivityImagePickObservable;
import com.midelor.imageselect.ActivityImagePickObserver;
import com.midelor.photoframe.util.FileUtil;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.CollectionUtils;
import com.midelor.util.ScreenUtils;
import com.midelor.util.Utilities;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ActivityImagePickObservable so that picking is handled by the interface's default
 * methods; the public overrides near the end only forward to those defaults.
 */
public class RollPhotoEditActivity extends ToolBarActivity implements ActivityImagePickObservable {

    RollPhotoViewPreview rollView;
    /**
     * Read from the "widget_id" extra, and -1 when that extra is absent; it keys the theme lookup
     * in onCreate and the theme save on the save button.
     */
    private int widgetId;

    RollPhotoEditActivityLayoutBinding binding;

    /**
     * Together with pastYearEnabled, decides which path lists the pager adapter, updateDateLabel
     * and the preview include.
     */
    private boolean selectEnabled;
    private boolean pastYearEnabled;
    /**
     * Style index shown in the preview: parsed from the stored widget type in onCreate, replaced
     * by taps in the style grid, and saved back as a string on save.
     */
    private int theme;
    /**
     * Handles the "Roll_Photo_Display_Action" broadcast by jumping the pager to the sent
     * "click_position" and refreshing its contents.
     */
    private BroadcastReceiver clickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cache is cleared before the refresh so that every rebound page decodes its file
            // again rather than reusing an earlier bitmap for the same path.
            bitmapCache.clear();
            binding.e.getAdapter().notifyDataSetChanged();
            int position = intent.getIntExtra("click_position",0);
            binding.c.setVisibility(View.VISIBLE);
            binding.e.getLayoutManager().scrollToPosition(position);
            updateDateLabel(binding.e, position);
        }
    };
    /**
     * Style thumbnails, index-aligned with themeNames in setupControls; its size is the style
     * grid's item count.
     */
    ArrayList drawables=new ArrayList();

    /**
     * Both lists are replaced rather than edited in place: by onCreate from stored prefs, by the
     * switches, by saveImages and by onActivityResult.
     */
    private ArrayList pastYearPaths = new ArrayList<>();
    private ArrayList selectedPaths = new ArrayList<>();


    /**
     * Opens the picker; the stored selection and the preview change only after the picked images
     * are copied in saveImages.
     */
    private void selectPhotos(){

        pickImages(new ActivityImagePickObserver() {
            @Override
            public void onImagePicked(@NonNull Uri pickedImage) {
                ActivityImagePickObserver.super.onImagePicked(pickedImage);
            }

            @Override
            public void onImagesPicked(@NonNull List<Uri> pickedImages) {
                ActivityImagePickObserver.super.onImagesPicked(pickedImages);
                // When the picker returns nothing, the stored selection and its files are left
                // untouched.
                if (CollectionUtils.isNotEmpty(pickedImages)) {
                    // The copying is handed to AsynHttpRequest.execute; saveImages posts its
                    // result back with runOnUiThread before touching fields or views.
                    AsynHttpRequest.execute(() -> {
                        saveImages(pickedImages);
                    });
                }
            }

            // Copies up to 10 picked images into local files and replaces the stored selection
            private void saveImages(List<Uri> pickedImages) {
                // Local list that shadows the field; it is assigned to the field only inside the
                // UI-thread block below.
                ArrayList<String> selectedPaths = new ArrayList<>();
                for (int i=0; i < pickedImages.size() && i<10; i++){
                    Uri uri = pickedImages.get(i);
                    // A URI whose stream cannot be opened is skipped, so the result can hold fewer
                    // paths than were picked.
                    Object first = FileUtil.openInputStream(RollPhotoEditActivity.this, uri).first;
                    if (first != null) {
                        String path = FileUtil.saveToFile(RollPhotoEditActivity.this,(InputStream) first);
                        selectedPaths.add(path);
                    }
                }
                // The old files are deleted only after the new copies are written, and the new
                // paths then overwrite the stored list. Blank entries in the old list are skipped.
                ArrayList<String> history = RollPhotoUtils.readList(RollPhotoEditActivity.this,"pref_selected_pictures");
                for (int i=0; i < history.size(); i++){
                    if (!TextUtils.isEmpty(history.get(i))) {
                        new File(history.get(i)).delete();
                    }
                }
                RollPhotoUtils.saveList(RollPhotoEditActivity.this,selectedPaths,"pref_selected_pictures");
                RollPhotoEditActivity.this.runOnUiThread(() -> {
                    RollPhotoEditActivity.this.selectedPaths = selectedPaths;
                    rollView.getRollPhotoView().updateData(
                            pastYearPaths,
                            RollPhotoEditActivity.this.selectedPaths,
                            selectEnabled,
                            pastYearEnabled
                    );
                });
            }
        });
    }
    /**
     * Four drawable ids that the pager shows when neither list contributes any item.
     */
    private final ArrayList<Integer> placeholders=new ArrayList<>();
    /**
     * Keyed by file path; cleared by clickReceiver before each forced refresh.
     */
    private final HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Returns the cached bitmap if there is one. For an existing file it tries decodeThumbnail
     * first and falls back to a sampled decode bounded by the screen size, caching that fallback
     * result. A missing file yields null, which callers pass straight to setImageBitmap.
     */
    private Bitmap loadBitmap(String path){
        Bitmap bitmap = bitmapCache.get(path);
        if (bitmap != null){
            return bitmap;
        } else {
            File file = new File(path);
            if (file.exists()){
                bitmap = PhotoRollView.decodeThumbnail(this, file.getPath());
                if (bitmap == null) {
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = getResources().getDisplayMetrics().heightPixels;
                    bitmap = PhotoCache.decodeSampled(path, width, height);
                    bitmapCache.put(path, bitmap);
                }
                return bitmap;
            }
        }
        return null;
    }
    /**
     * Builds the full-size pager: a horizontal LinearLayoutManager plus PagerSnapHelper, so each
     * swipe settles on one item and the date label follows the snapped position.
     */
    private void setupPager() {
        // Cleared first so that a repeated call does not grow the list past four entries.
        placeholders.clear();
        placeholders.add(R.drawable.A1);
        placeholders.add(R.drawable.B1);
        placeholders.add(R.drawable.C1);
        placeholders.add(R.drawable.D1);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        binding.e.setLayoutManager(layoutManager);
        final PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(binding.e);
        binding.e.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The label is updated only once scrolling stops, using the adapter position of
                // the view the snap helper settled on.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = recyclerView.getChildAdapterPosition(snapHelper.findSnapView(recyclerView.getLayoutManager()));
                    updateDateLabel(binding.e, position);
                }
            }
        });
        binding.e.setAdapter(new RecyclerView.Adapter<DisplayHolder>(){
            @NonNull
            @Override
            public DisplayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(RollPhotoEditActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return new DisplayHolder(imageView);
            }

            @Override
            public void onBindViewHolder(@NonNull DisplayHolder holder, int position) {
                ImageView imageView = holder.imageView;
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(layoutParams);
                }
                // Each item is sized to the pager's measured size so that exactly one image fills
                // a page.
                layoutParams.width = binding.e.getMeasuredWidth();
                layoutParams.height = binding.e.getMeasuredHeight();
                // Positions run through the past-year paths first, then the selected paths, then
                // the placeholders. For example, with 3 past-year and 2 selected paths, both
                // enabled, position 4 becomes 4-3=1 and shows selectedPaths[1].
                if (pastYearEnabled && position >= 0) {
                    if (position < pastYearPaths.size()){
                        Bitmap bitmap = loadBitmap((String) pastYearPaths.get(position));
                        imageView.setImageBitmap(bitmap);
                        return;
                    } else {
                        position -= pastYearPaths.size();
                    }
                }

                if (selectEnabled && position >= 0) {
                    if (position < selectedPaths.size()){
                        Bitmap bitmap = loadBitmap((String) selectedPaths.get(position));
                        imageView.setImageBitmap(bitmap);
                        return;
                    } else {
                        position -= selectedPaths.size();
                    }
                }
                // Placeholders are reached only when the enabled lists are exhausted. getItemCount
                // offers them only when those lists are empty, so index 0 to 3 maps directly.
                if (position < placeholders.size() && position >= 0){
                    imageView.setImageResource(placeholders.get(position));
                }
            }
            @Override
            public int getItemCount() {
                // Sums the sizes of the enabled lists; for example, 3 past-year and 2 selected
                // paths give 5. A sum of 0 falls back to the four placeholders, so the pager
                // always has items.
                int result=0;
                if (pastYearEnabled) {
                    result+=pastYearPaths.size();
                }
                if (selectEnabled){
                    result+=selectedPaths.size();
                }
                return (result==0? placeholders.size():result);
            }
        });
        // Set by launch; a value of zero or more means the editor opened from a specific photo, so
        // it scrolls there and makes binding.c visible.
        int clickIndex = getIntent().getIntExtra("click_position",-1);
        if (clickIndex >= 0) {
            binding.e.getLayoutManager()
                    .scrollToPosition(clickIndex);
            binding.c.setVisibility(View.VISIBLE);
        }
        // A missing position (-1) is labelled as the first page.
        updateDateLabel(binding.e, Math.max(0, clickIndex));
    }
    /**
     * Inflates the two switch rows, loads both flags from default preferences and wires the
     * switches, the save button and the style grid.
     */
    private void setupControls() {
        LayoutInflater.from(this).inflate(R.layout.Z, binding.g, true);
        LayoutInflater.from(this).inflate(R.layout.a0, binding.g, true);
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        // Both flags default to false, so a fresh widget shows only placeholders.
        pastYearEnabled = defaultPreferences.getBoolean("past_year_enable", false);
        selectEnabled = defaultPreferences.getBoolean("selected_enable", false);
        SwitchMaterial scanSw = findViewById(R.id.T2);
        SwitchMaterial showSw = findViewById(R.id.W3);
        scanSw.setChecked(pastYearEnabled);
        showSw.setChecked(selectEnabled);
        scanSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pastYearEnabled = isChecked;
                // The past-year flag is persisted as soon as it is toggled; the selected flag is
                // written only by the save button.
                editor.putBoolean("past_year_enable", isChecked)
                        .apply();
                if (isChecked) {
                    // Requests 10 items; the callback replaces the list, stores it under
                    // "past_year_today_photos" and refreshes the preview.
                    PastYearPhotoLoader.loadPhotos(RollPhotoEditActivity.this, 10, new PastYearPhotoLoader.Callback() {
                        @Override
                        public void onLoaded(ArrayList arrayList) {
                            pastYearPaths = arrayList;
                            RollPhotoUtils.saveList(RollPhotoEditActivity.this,
                                    arrayList,
                                    "past_year_today_photos");
                            rollView.getRollPhotoView().updateData(
                                    pastYearPaths,
                                    selectedPaths,
                                    selectEnabled,
                                    pastYearEnabled
                            );
                        }
                    });
                } else {
                    // Turning the switch off clears only the in-memory list; the stored
                    // "past_year_today_photos" entry keeps its old paths.
                    pastYearPaths = new ArrayList<>();
                    rollView.getRollPhotoView().updateData(
                            pastYearPaths,
                            selectedPaths,
                            selectEnabled,
                            pastYearEnabled
                    );
                }
            }
        });
        showSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectEnabled = isChecked;
                // Checking starts the picker, and the preview refreshes once saveImages finishes.
                // Unchecking refreshes the preview at once and keeps selectedPaths.
                if (isChecked) {
                    selectPhotos();
                } else {
                    rollView.getRollPhotoView().updateData(
                            pastYearPaths,
                            selectedPaths,
                            selectEnabled,
                            pastYearEnabled
                    );
                }
            }
        });

        // Save: persists both flags, broadcasts the current lists, flags and theme, stores the
        // theme for this widgetId and closes the screen.
        binding.b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putBoolean("past_year_enable",pastYearEnabled)
                        .putBoolean("selected_enable",selectEnabled)
                        .apply();

                Intent updatePhotoIntent = new Intent("roll_photos_changed");
                // setPackage limits the broadcast to receivers inside this app.
                updatePhotoIntent.setPackage(getPackageName());
                updatePhotoIntent.putStringArrayListExtra("roll_photos_past_year",pastYearPaths);
                updatePhotoIntent.putStringArrayListExtra("roll_photos_selected",selectedPaths);
                updatePhotoIntent.putExtra("isSelectPhotos",selectEnabled);
                updatePhotoIntent.putExtra("past_year_enable",pastYearEnabled);

                updatePhotoIntent.putExtra("theme",theme);
                sendBroadcast(updatePhotoIntent);

                // Stored as a string, matching the Integer.parseInt in onCreate.
                WidgetThemeConfig.Companion.saveWidgetType(RollPhotoEditActivity.this,widgetId, "" + theme);
                finish();
            }
        });
        RecyclerView themeList = binding.getRoot().findViewById(R.id.V2);
        drawables.add(getResources().getDrawable(R.drawable.c));
        drawables.add(getResources().getDrawable(R.drawable.e));
        drawables.add(getResources().getDrawable(R.drawable.f));
        drawables.add(getResources().getDrawable(R.drawable.g));
        drawables.add(getResources().getDrawable(R.drawable.h));
        drawables.add(getResources().getDrawable(R.drawable.i));
        drawables.add(getResources().getDrawable(R.drawable.j));
        drawables.add(getResources().getDrawable(R.drawable.k));
        drawables.add(getResources().getDrawable(R.drawable.l));
        drawables.add(getResources().getDrawable(R.drawable.d));
        // Names "0" to "9" pair by index with drawables; a tap parses the name at the tapped
        // position into the style number, so both lists must stay in the same order and length.
        ArrayList themeNames = new ArrayList();
        themeNames.add("0");
        themeNames.add("1");
        themeNames.add("2");
        themeNames.add("3");
        themeNames.add("4");
        themeNames.add("5");
        themeNames.add("6");
        themeNames.add("7");
        themeNames.add("8");
        themeNames.add("9");

        int padding = Utilities.dpToPx(16, getResources().getDisplayMetrics());
        // Two columns; together with the 16dp left and top offsets added below, each cell's size
        // is computed in onCreateViewHolder.
        themeList.setLayoutManager(new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false));
        themeList.setAdapter(new RecyclerView.Adapter<TypeHolder>(){
            @NonNull
            @Override
            public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = (ImageView) LayoutInflater.from(RollPhotoEditActivity.this).inflate(R.layout.Z0, parent,false);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // Width is the grid width minus three 16dp gaps, halved. For example, a 1080px
                // grid at 3x density gives (1080-48*3)/2=468px, and the height is 468*0.827,
                // truncated to 387px.
                layoutParams.width = (themeList. getMeasuredWidth() - ScreenUtils.INSTANCE.dpToPx(16)*(2+1)) /2;
                layoutParams.height = (int) (layoutParams.width * 0.827f);
                return new TypeHolder(imageView);
            }

            @Override
            public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
                holder.imageView.setImageDrawable((Drawable) drawables.get(position));
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview is restyled immediately, but the choice is kept only in the
                        // theme field until save.
                        rollView.applyStyle(Integer.parseInt((String)themeNames.get(position)),null);
                        theme = Integer.parseInt((String)themeNames.get(position));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return drawables.size();
            }
        });
        themeList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                parent.getChildAdapterPosition(view);
                // Every cell gets a 16dp left and top offset, which is the gap the cell-width
                // formula subtracts.
                outRect.top = outRect.left = padding;
            }
        });
    }
    static class TypeHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        public TypeHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    /**
     * Opens the editor for widgetId; position is the photo index the pager scrolls to, and a
     * negative value leaves it on the first page.
     */
    public static void launch(Context context, int widgetId, int position) {
        Intent intent = new Intent(context, RollPhotoEditActivity.class);
        intent.putExtra("widget_id",widgetId);
        intent.putExtra("click_position",position);
        context.startActivity(intent);
    }

    /**
     * Sets the "n/total" counter (position 0 of 5 reads "1/5") and shows the last-modified date of
     * the file at that position. The position maps to a path in the same order as the adapter
     * uses.
     */
    private void updateDateLabel(RecyclerView pager, int position) {
        binding.d.setText(position + 1 + "/" + pager.getAdapter().getItemCount());
        String realPath = null;
        if (pastYearEnabled) {
            if (position < pastYearPaths.size()) {
                realPath = (String) pastYearPaths.get(position);
            } else {
                position -= pastYearPaths.size();
            }
        }
        if (realPath == null && selectEnabled) {
            if (position < selectedPaths.size()) {
                realPath = (String) selectedPaths.get(position);
            }
        }
        // Placeholder positions and out-of-range indices have no path, so the date text is
        // emptied.
        if (realPath == null) {
            binding.f.setText("");
            return;
        }
        File file = new File(realPath);
        if (file.exists()) {
            long modifyDate = file.lastModified();
            Date source = new Date(modifyDate);
            // The date is formatted with the device's default locale and time zone, for example
            // "2023-04-05".
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String formatString = format.format(source);
            binding.f.setText(formatString);
        } else {
            binding.f.setText("");
        }
    }

    class DisplayHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        DisplayHolder(@NonNull ImageView itemView) {
            super(itemView);
            this.imageView = itemView;
        }
    }

    /**
     * Registers the pick flow with this activity; onCreate calls it before any picker can be
     * opened.
     */
    public void register(AppCompatActivity appCompatActivity) {
        ActivityImagePickObservable.super.registerPickObserver(appCompatActivity);
    }

    /**
     * Forwards to the interface's default pickImages; selectPhotos passes its observer here.
     */
    public void pickImages(ActivityImagePickObserver activityImagePickObserver) {
        ActivityImagePickObservable.super.pickImages(activityImagePickObserver);
    }

    /**
     * setObserver, onImagePicked and onImagesPicked below only delegate to the interface defaults.
     */
    @Override
    public void setObserver(ActivityImagePickObserver activityImagePickObserver) {
        ActivityImagePickObservable.super.setObserver(activityImagePickObserver);
    }

    @Override
    public void onImagePicked(Uri uri) {
        ActivityImagePickObservable.super.onImagePicked(uri);
    }

    @Override
    public void onImagesPicked(List list) {
        ActivityImagePickObservable.super.onImagesPicked(list);
    }
    /**
     * Accepts a non-empty "select_result" list only for RESULT_OK with request code 24425; that
     * list replaces and persists the selection and refreshes the preview. Anything else leaves the
     * selection unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK
                && requestCode == 24425) {
            if(data != null) {
                ArrayList<String> selected = data.getStringArrayListExtra("select_result");
                if (selected != null
                        && selected.size() > 0){
                    RollPhotoUtils.saveList(this,selected,"pref_selected_pictures");
                    selectedPaths = selected;
                    rollView.getRollPhotoView().updateData(
                            pastYearPaths,
                            selectedPaths,
                            selectEnabled,
                            pastYearEnabled
                    );
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While binding.c is visible, Back only hides it; the next Back press leaves the screen.
        if(binding.c.getVisibility() == View.VISIBLE){
            binding.c.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes first, before the layout and controls that can start a pick.
        register(this);
        widgetId = getIntent().getIntExtra("widget_id",-1);
        binding = DataBindingUtil.setContentView(this, R.layout.roll_photo_edit_activity_layout);
        Utilities.setImmersiveWindow(getWindow());
        Utilities.setCutoutModeShortEdges(getWindow());


        // The preview starts with empty lists; the switch handlers, saveImages and
        // onActivityResult send real data later through updateData.
        rollView = new RollPhotoViewPreview(this, widgetId, new ArrayList<>(), new ArrayList<>());
        RollPhotoUtils.init(this);
        binding.l.addView(rollView);

        // Stored lists from earlier sessions prefill the shared fields before the controls and
        // pager read them.
        pastYearPaths = RollPhotoUtils.readList(this, "past_year_today_photos");
        selectedPaths = RollPhotoUtils.readList(this, "pref_selected_pictures");

        // A stored type that does not parse as a number falls back to style 0.
        try {
            theme = Integer.parseInt(WidgetThemeConfig.Companion.getWidgetType(this ,widgetId));
        } catch (NumberFormatException ignored) {
            theme = 0;
        }
        rollView.applyStyle(theme,null);

        // setupControls must run first: it loads the flags and placeholders are filled in
        // setupPager, and setupPager's item count and first label depend on those flags.
        setupControls();
        setupPager();

        // Registered as not exported, so only broadcasts from this app reach clickReceiver; a
        // failure to register is swallowed.
        try {
            ContextCompat.registerReceiver(this,
                    clickReceiver,
                    new IntentFilter("Roll_Photo_Display_Action"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The exception is swallowed so that a receiver that never registered does not break
        // onDestroy.
        try {
            unregisterReceiver(clickReceiver);
        } catch (Exception ignored) {
        }
    }
}
