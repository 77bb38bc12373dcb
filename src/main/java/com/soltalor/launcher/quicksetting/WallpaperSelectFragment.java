/*
 * Shows four parallax wallpaper previews and lets the user pick one to apply. On view creation,
 * setupViews sizes the pages and wires a horizontal snapping RecyclerView and four fixed preview
 * views. It then either loads image paths from saved folders under the app's external files
 * directory or generates four new wallpapers through BitmapCreator, whose callbacks fill
 * pageFileLists on the main thread. One shared ValueAnimator drives the horizontal offset of all
 * four fixed renderers. Tapping a preview layout sets selectedIndex and the radio buttons; the set
 * button stores that page's path list in shared preferences, hands its bitmap to
 * ThemeIconShape2Fragment and forwards the click to the host activity.
 */
package com.soltalor.launcher.quicksetting;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.window.layout.WindowMetricsCalculatorCompat;

import com.soltalor.launcher.R;
import com.soltalor.launcher.databinding.WallpaperRecSurfaceviewItemBinding;
import com.soltalor.launcher.databinding.WallpaperRecomendSelectLayoutBinding;
import com.midelor.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import geometry.BitmapCreator;
import geometry.RandomUtils;

import prefs.WallpaperUrlStore;

/**
 * Acts as the click listener for the four preview layouts, so onClick only has to map the clicked
 * view to a page index.
 */
public class WallpaperSelectFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView before setupViews runs; every method that touches views relies on
     * it being set.
     */
    WallpaperRecomendSelectLayoutBinding binding;
    // Page width and height
    int pageWidth, pageHeight;
    // Indicates which page is selected
    private int selectedIndex = 0;
    // Contains file paths for the pages
    private ArrayList pageFileLists = new ArrayList();
    /**
     * Still bitmaps indexed by page 0 to 3, filled from createBitmap's return value in the four
     * create*Preview methods; the set button reads the entry at selectedIndex.
     */
    private final Bitmap[] previewBitmaps = new Bitmap[4];
    // The running parallax animator, if any
    private ValueAnimator parallaxAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.wallpaper_recomend_select_layout,
                container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // The update listener writes to the four bound renderers on every frame, so the animator
        // is stopped here to keep it from reaching views after they are torn down.
        super.onDestroyView();
        if (parallaxAnimator != null) {
            parallaxAnimator.cancel();
            parallaxAnimator = null;
        }
    }

    private void startParallaxAnimation() {
        // One sweep from -0.5 to 0.5 takes 2000 ms. With REVERSE and INFINITE, a full
        // back-and-forth takes 4000 ms. Each call creates a new animator, which replaces and
        // cancels the previous one and is cancelled in onDestroyView.
        if (parallaxAnimator != null) {
            parallaxAnimator.cancel();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(-0.5f, 0.5f);
        parallaxAnimator = valueAnimator;
        valueAnimator.setDuration(2000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                // The value runs from -0.5 to 0.5 and back; it is applied as the x offset only,
                // with y held at 0.
                float data = (float) valueAnimator.getAnimatedValue();
                binding.previewView1.getRenderer().setOffset(data,0);
                binding.previewView2.getRenderer().setOffset(data,0);
                binding.previewView3.getRenderer().setOffset(data,0);
                binding.previewView4.getRenderer().setOffset(data,0);
            }
        });
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.start();
    }

    /**
     * adjustLayoutSizes must run first, because the item decoration and onBindViewHolder read
     * pageWidth and pageHeight, which stay 0 until it has run.
     */
    private void setupViews() {
        // Initialize the layout
        adjustLayoutSizes();

        // One path list per page
        pageFileLists.add(new ArrayList());
        // Exactly four lists, one per page; the adapter, the load loop and the generation
        // callbacks all index them 0 to 3, and getItemCount returns 4 to match.
        pageFileLists.add(new ArrayList());
        pageFileLists.add(new ArrayList());
        pageFileLists.add(new ArrayList());

        // Set the adapter
        PreviewContainerAdapter adapter = new PreviewContainerAdapter();
        binding.previewList.setAdapter(adapter);

        // Set the layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        binding.previewList.setLayoutManager(layoutManager);

        // Set the item spacing
        binding.previewList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Width of the page
                int w = pageWidth;
                // Width of the parent view
                int pw = parent.getMeasuredWidth();
                // Position of the current item in its parent
                int pos = parent.getChildAdapterPosition(view);

                // Spacing between pages
                int gap = (pw - w) / 4;
                // Spread the gap evenly between pages; the first and last pages
                // get two extra gaps on their outer side
                int k = pos % 4;
                // Example with parent width 1080 and page width 540: gap = 540 / 4 = 135. Page 0
                // gets left 270 and right 135 - 33 = 102; page 1 gets 33 and 68; page 2 gets 67
                // and 34; page 3 gets 101 and 135 - 135 + 270 = 270. Each pair of neighbours is
                // 135 apart (102+33, 68+67, 34+101), and the 270 outer margins equal (1080 - 540)
                // / 2, which centers the end pages. A view with no adapter position (-1) has k =
                // -1 and falls to the else branch.
                if (pos == 0) {
                    outRect.left = k * gap / 4 + gap * 2;
                    outRect.right = gap - (k + 1) * gap / 4;
                } else if (pos == 3) {
                    outRect.left = k * gap / 4;
                    outRect.right = gap - (k + 1) * gap / 4 + gap * 2;
                } else {
                    outRect.left = k * gap / 4;
                    outRect.right = gap - (k + 1) * gap / 4;
                }
            }
        });
        // Snaps scrolling so that one page rests in place after each fling.
        new PagerSnapHelper().attachToRecyclerView(binding.previewList);

        // Set button: store the selected page and notify the activity
        binding.setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // When the host activity does not implement View.OnClickListener, the button does
                // nothing: nothing is stored and no click is forwarded.
                if (activity instanceof View.OnClickListener) {
                    // The selected page's path list is written under the "picPreURL" key before
                    // the click is forwarded, so the activity handles the click after the list is
                    // stored.
                    WallpaperUrlStore.saveList((List) pageFileLists.get(selectedIndex),
                             PreferenceManager.getDefaultSharedPreferences(activity), "picPreURL");
                    ThemeIconShape2Fragment.previewBitmap = previewBitmaps[selectedIndex];
                    ((View.OnClickListener) activity).onClick(v);
                }
            }
        });

        // Page selection
        binding.previewLayout1.setOnClickListener(this);
        binding.previewLayout2.setOnClickListener(this);
        binding.previewLayout3.setOnClickListener(this);
        binding.previewLayout4.setOnClickListener(this);

        // selectedIndex starts at 0, so the first radio button is checked initially.
        updateRadioButtons();

        File file = new File(getActivity().getExternalFilesDir(null), "geometry_parallax_wallpaper");
        boolean createFiles = true;
        // File.listFiles returns null when the path is not a directory or cannot be read, so that
        // case and any folder with fewer than four entries lead to generating new previews.
        if (file.exists() && (file.listFiles() != null)) {
            if (file.listFiles().length >= 4) {
                createFiles = false;
            }
        }
        if (!createFiles) {
            // Fill the path into the page
            File[] files = file.listFiles();
            if (files != null) {
                // listFiles gives no order guarantee, so which saved folder lands on which page
                // follows the order the platform returns; entries past the fourth are ignored.
                for (int i = 0; i < files.length; i++) {
                    if (i < 4) {
                        File parallaxFolder = files[i];
                        // An entry that is a plain file yields null here, and its page keeps an
                        // empty path list.
                        File[] parallaxFiles = parallaxFolder.listFiles();
                        if (parallaxFiles != null) {
                            ArrayList pathList = new ArrayList();
                            for (File f : parallaxFiles) {
                                pathList.add(f.getAbsolutePath());
                            }
                            switch (i) {
                                case 0: {
                                    ((ArrayList) pageFileLists.get(0)).clear();
                                    ((ArrayList) pageFileLists.get(0)).addAll(pathList);
                                    // The fixed preview view is made visible and resumed before it
                                    // receives its paths, the same steps the generation callbacks
                                    // perform.
                                    binding.previewView1.setVisibility(View.VISIBLE);
                                    binding.previewView1.onResume();
                                    binding.previewView1.getRenderer().setImagePaths(((ArrayList) pageFileLists.get(0)));
                                }
                                break;
                                case 1: {
                                    ((ArrayList) pageFileLists.get(1)).clear();
                                    ((ArrayList) pageFileLists.get(1)).addAll(pathList);
                                    binding.previewView2.setVisibility(View.VISIBLE);
                                    binding.previewView2.onResume();
                                    binding.previewView2.getRenderer().setImagePaths(((ArrayList) pageFileLists.get(1)));
                                }
                                break;
                                case 2: {
                                    ((ArrayList) pageFileLists.get(2)).clear();
                                    ((ArrayList) pageFileLists.get(2)).addAll(pathList);
                                    binding.previewView3.setVisibility(View.VISIBLE);
                                    binding.previewView3.onResume();
                                    binding.previewView3.getRenderer().setImagePaths(((ArrayList) pageFileLists.get(2)));
                                }
                                break;
                                case 3: {
                                    ((ArrayList) pageFileLists.get(3)).clear();
                                    ((ArrayList) pageFileLists.get(3)).addAll(pathList);
                                    binding.previewView4.setVisibility(View.VISIBLE);
                                    binding.previewView4.onResume();
                                    binding.previewView4.getRenderer().setImagePaths(((ArrayList) pageFileLists.get(3)));
                                }
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
                // Started once after loading, whether or not all four pages received paths.
                startParallaxAnimation();
            }
        } else {
            // Each call returns at once with a still bitmap; the page's frame files reach
            // pageFileLists later through that creator's callback.
            createFirstPreview();
            createSecondPreview();
            createThirdPreview();
            createFourthPreview();
        }
        // Applied in both branches, after loading or generation has been started.
        binding.previewView1.setSensitivityX(0.7f);
        binding.previewView1.setSensitivityY(1.0f);
        binding.previewView2.setSensitivityX(0.7f);
        binding.previewView2.setSensitivityY(1.0f);
        binding.previewView3.setSensitivityX(0.7f);
        binding.previewView3.setSensitivityY(1.0f);
        binding.previewView4.setSensitivityX(0.7f);
        binding.previewView4.setSensitivityY(1.0f);
    }

    private void createFirstPreview() {
        // Creator 2 with a fixed five-colour palette; the output size comes from ScreenUtils
        // scaling 100 by 100.
        BitmapCreator bitmapCreator = RandomUtils.getBitmapCreator(2, getContext());
        Rect size = new Rect(0, 0, ScreenUtils.INSTANCE.scaleWidth(100), ScreenUtils.INSTANCE.scaleHeight(100));
        int[] grids = new int[]{0xff514264, 0xff8d80a7, 0xff255c3f, 0xff989a55, 0xff527e8e};
        HashMap parameters = RandomUtils.getParameters(bitmapCreator.getIndex());
        bitmapCreator.async = true;
        bitmapCreator.setParallaxCallback(new BitmapCreator.ParallaxCallback() {
            private void showPreview() {
                binding.previewView1.setVisibility(View.VISIBLE);
                binding.previewView1.onResume();
                binding.previewView1.getRenderer().setImagePaths(((ArrayList) pageFileLists.get(0)));
                // Only the first preview's callback starts the shared animator; pages 2 to 4 are
                // shown without restarting it.
                startParallaxAnimation();
            }
            @Override
            public void onParallaxSaved(boolean success) {
                // The success flag is not checked: whatever files sit in outputPath are listed,
                // and if the folder cannot be listed the page is not updated.
                File[] files = new File(bitmapCreator.outputPath).listFiles();
                if (files != null) {
                    ArrayList pathList = new ArrayList();
                    for (File f : files) {
                        pathList.add(f.getAbsolutePath());
                    }

                    // If the fragment is detached, neither the path list nor any view is touched.
                    // runOnUiThread moves the list update and the view work to the main thread.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            ((ArrayList) pageFileLists.get(0)).clear();
                            ((ArrayList) pageFileLists.get(0)).addAll(pathList);
                            showPreview();
                        });
                    }
                }
            }
        });
        Bitmap bitmap = bitmapCreator.createBitmap(size, grids, parameters, getContext());

        // Stored as soon as createBitmap returns, independent of whether the frame files have been
        // saved yet.
        previewBitmaps[0] = bitmap;
    }

    private void createSecondPreview() {
        BitmapCreator bitmapCreator = RandomUtils.getBitmapCreator(21, getContext());
        Rect size = new Rect(0, 0, ScreenUtils.INSTANCE.scaleWidth(100), ScreenUtils.INSTANCE.scaleHeight(100));
        int[] grids = new int[]{0xffa3deee, 0xffffa09a, 0xff60402b, 0xffa06c44, 0xffe2b284};
        HashMap parameters = RandomUtils.getParameters(bitmapCreator.getIndex());
        parameters = new HashMap();
        // The map passed to createBitmap holds only shadowColor, set to opaque black (alpha 255,
        // red, green and blue 0).
        int alpha = 0xff, red = 0x00, green = 0x00, blue = 0x00;
        int color = Color.argb(alpha, red, green, blue);
        parameters.put("shadowColor", color);
        bitmapCreator.async = true;
        bitmapCreator.setParallaxCallback(new BitmapCreator.ParallaxCallback() {
            private void showPreview() {
                binding.previewView2.setVisibility(View.VISIBLE);
                binding.previewView2.onResume();
                binding.previewView2.getRenderer().setImagePaths(((ArrayList) pageFileLists.get(1)));
            }
            @Override
            public void onParallaxSaved(boolean success) {
                File[] files = new File(bitmapCreator.outputPath).listFiles();
                if (files != null) {
                    ArrayList pathList = new ArrayList();
                    for (File f : files) {
                        pathList.add(f.getAbsolutePath());
                    }

                    try {
                        // Blocks the thread running the callback for 5000 ms before posting the
                        // update; an interrupt ends the wait early and is ignored.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }

                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            ((ArrayList) pageFileLists.get(1)).clear();
                            ((ArrayList) pageFileLists.get(1)).addAll(pathList);
                            showPreview();
                        });
                    }
                }
            }
        });
        Bitmap bitmap = bitmapCreator.createBitmap(size, grids, parameters, getContext());

        previewBitmaps[1] = bitmap;
    }

    private void createThirdPreview() {
        BitmapCreator bitmapCreator = RandomUtils.getBitmapCreator(7, getContext());
        Rect size = new Rect(0, 0, ScreenUtils.INSTANCE.scaleWidth(100), ScreenUtils.INSTANCE.scaleHeight(100));
        int[] grids = new int[]{0xfff7e89e, 0xfff8d0db, 0xff96d3d7, 0xffbddc9d, 0xff87c896};
        HashMap parameters = RandomUtils.getParameters(bitmapCreator.getIndex());
        parameters = new HashMap();
        int alpha = 0xff, red = 0x00, green = 0x00, blue = 0x00;
        int color = Color.argb(alpha, red, green, blue);
        parameters.put("shadowColor", color);
        bitmapCreator.async = true;
        bitmapCreator.setParallaxCallback(new BitmapCreator.ParallaxCallback() {
            private void showPreview(ArrayList strings) {
                binding.previewView3.setVisibility(View.VISIBLE);
                binding.previewView3.onResume();
                // Pages 3 and 4 hand the renderer the local pathList, which has the same contents
                // just copied into pageFileLists.
                binding.previewView3.getRenderer().setImagePaths(strings);
            }
            @Override
            public void onParallaxSaved(boolean success) {
                File[] files = new File(bitmapCreator.outputPath).listFiles();
                if (files != null) {
                    ArrayList pathList = new ArrayList();
                    for (File f : files) {
                        pathList.add(f.getAbsolutePath());
                    }

                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            ((ArrayList) pageFileLists.get(2)).clear();
                            ((ArrayList) pageFileLists.get(2)).addAll(pathList);
                            showPreview(pathList);
                        });
                    }
                }
            }
        });
        Bitmap bitmap = bitmapCreator.createBitmap(size, grids, parameters, getContext());

        previewBitmaps[2] = bitmap;
    }

    private void createFourthPreview() {
        // Creator 14 with its own five-colour palette; the rest follows the same steps as the
        // second and third previews.
        BitmapCreator bitmapCreator = RandomUtils.getBitmapCreator(14, getContext());
        Rect size = new Rect(0, 0, ScreenUtils.INSTANCE.scaleWidth(100), ScreenUtils.INSTANCE.scaleHeight(100));
        int[] grids = new int[]{0xff4081a7, 0xffccd0c1, 0xffe19e4f, 0xffd0929d, 0xffebebe3};
        HashMap parameters = RandomUtils.getParameters(bitmapCreator.getIndex());
        parameters = new HashMap();
        int alpha = 0xff, red = 0x00, green = 0x00, blue = 0x00;
        int color = Color.argb(alpha, red, green, blue);
        parameters.put("shadowColor", color);
        bitmapCreator.async = true;
        bitmapCreator.setParallaxCallback(new BitmapCreator.ParallaxCallback() {
            private void showPreview(ArrayList strings) {
                binding.previewView4.setVisibility(View.VISIBLE);
                binding.previewView4.onResume();
                binding.previewView4.getRenderer().setImagePaths(strings);
            }
            @Override
            public void onParallaxSaved(boolean success) {
                File[] files = new File(bitmapCreator.outputPath).listFiles();
                if (files != null) {
                    ArrayList pathList = new ArrayList();
                    for (File f : files) {
                        pathList.add(f.getAbsolutePath());
                    }

                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            ((ArrayList) pageFileLists.get(3)).clear();
                            ((ArrayList) pageFileLists.get(3)).addAll(pathList);
                            showPreview(pathList);
                        });
                    }
                }
            }
        });
        Bitmap bitmap = bitmapCreator.createBitmap(size, grids, parameters, getContext());

        previewBitmaps[3] = bitmap;
    }

    /**
     * Resize the layout
     */
    private void adjustLayoutSizes() {
        // With no context the method returns early and pageWidth and pageHeight stay 0.
        if (getContext() == null) {
            return;
        }

        // Get the device information
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float fitY = 0.67f, fitX = 2.05f;
        Rect bounds = WindowMetricsCalculatorCompat.INSTANCE.computeCurrentWindowMetrics(getActivity()).getBounds();
        // Screens with a height-to-width ratio below 2.11 get smaller pages and margins
        boolean shortScreen = bounds.height() * 1f / bounds.width() < 2.11f;
        if (shortScreen) {
            fitY = 0.5f;
            fitX = 1.77f;

            // Halve the set button's bottom margin
            ViewGroup.MarginLayoutParams setParams = (ViewGroup.MarginLayoutParams) binding.setButton.getLayoutParams();
            // The margin is changed on the layout params object in place; the title below is also
            // passed back through setLayoutParams.
            setParams.bottomMargin = setParams.bottomMargin / 2;
            // Halve the title's top margin
            ViewGroup.MarginLayoutParams textParams = (ViewGroup.MarginLayoutParams) binding.title.getLayoutParams();
            textParams.topMargin = textParams.topMargin / 2;
            binding.title.setLayoutParams(textParams);
        }

        // Set the page width
        pageWidth = (int) (Math.min(dm.widthPixels, dm.heightPixels) * fitY);
        // Height of page
        pageHeight = (int) (pageWidth * fitX);
        ViewGroup.MarginLayoutParams paramsG = (ViewGroup.MarginLayoutParams) binding.previewView1.getLayoutParams();
        paramsG.width = pageWidth;
        paramsG.height = pageHeight;

        ViewGroup.MarginLayoutParams paramsRadio1 = (ViewGroup.MarginLayoutParams) binding.previewLayout1.getLayoutParams();
        // Half the leftover width goes before the first page so it starts centered; later pages
        // use a quarter, and the last page adds half on its right.
        paramsRadio1.leftMargin = (dm.widthPixels - pageWidth) / 2;

        ViewGroup.MarginLayoutParams paramsH = (ViewGroup.MarginLayoutParams) binding.previewView2.getLayoutParams();
        paramsH.width = pageWidth;
        paramsH.height = pageHeight;

        ViewGroup.MarginLayoutParams paramsRadio2 = (ViewGroup.MarginLayoutParams) binding.previewLayout2.getLayoutParams();
        paramsRadio2.leftMargin = (dm.widthPixels - pageWidth) / 4;

        ViewGroup.MarginLayoutParams paramsI = (ViewGroup.MarginLayoutParams) binding.previewView3.getLayoutParams();
        paramsI.width = pageWidth;
        paramsI.height = pageHeight;

        ViewGroup.MarginLayoutParams paramsRadio3 = (ViewGroup.MarginLayoutParams) binding.previewLayout3.getLayoutParams();
        paramsRadio3.leftMargin = (dm.widthPixels - pageWidth) / 4;

        ViewGroup.MarginLayoutParams paramsJ = (ViewGroup.MarginLayoutParams) binding.previewView4.getLayoutParams();
        paramsJ.width = pageWidth;
        paramsJ.height = pageHeight;

        ViewGroup.MarginLayoutParams paramsRadio4 = (ViewGroup.MarginLayoutParams) binding.previewLayout4.getLayoutParams();
        paramsRadio4.leftMargin = (dm.widthPixels - pageWidth) / 4;
        paramsRadio4.rightMargin = (dm.widthPixels - pageWidth) / 2;
    }

    private void updateRadioButtons() {
        binding.radioButton1.setChecked(selectedIndex == 0);
        binding.radioButton2.setChecked(selectedIndex == 1);
        binding.radioButton3.setChecked(selectedIndex == 2);
        binding.radioButton4.setChecked(selectedIndex == 3);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; any other view leaves selectedIndex unchanged but still
        // refreshes the radio buttons.
        if (v == binding.previewLayout1) {
            selectedIndex = 0;
        } else if (v == binding.previewLayout2) {
            selectedIndex = 1;
        } else if (v == binding.previewLayout3) {
            selectedIndex = 2;
        } else if (v == binding.previewLayout4) {
            selectedIndex = 3;
        }
        updateRadioButtons();
    }

    class PreviewContainerAdapter extends RecyclerView.Adapter<PageHolder> {
        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each item inflates its own surface view layout, separate from the four fixed preview
            // views in the fragment's layout.
            return new PageHolder(WallpaperRecSurfaceviewItemBinding.inflate(getLayoutInflater(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {

            ViewGroup.LayoutParams layoutParams = holder.binding.getRoot().getLayoutParams();
            // Layout params can be null before the item is attached; in that case the item keeps
            // its inflated size.
            if (layoutParams != null) {
                layoutParams.width = pageWidth;
                layoutParams.height = pageHeight;
            }
            holder.binding.surfaceView.onResume();
            // The renderer receives the same list object stored in pageFileLists, whose contents
            // the generation callbacks clear and refill later.
            holder.binding.surfaceView.getRenderer().setImagePaths(((ArrayList) pageFileLists.get(position)));

            if (position == 0) {
                // Only the first item is affected: 2000 ms after binding, its surface view is
                // removed from and re-added to its parent, using the fragment root's handler to
                // post the task.
                binding.getRoot().postDelayed(() -> {
                    reattachView(holder);
                }, 2000);
            }
        }

        private static void reattachView(@NonNull PageHolder holder) {
            ((ViewGroup) holder.binding.getRoot()).removeView(holder.binding.surfaceView);
            ((ViewGroup) holder.binding.getRoot()).addView(holder.binding.surfaceView);
        }

        @Override
        public int getItemCount() {
            // Fixed at four to match the four path lists, so onBindViewHolder never indexes past
            // pageFileLists.
            return 4;
        }
    }


    class PageHolder extends RecyclerView.ViewHolder {

        /**
         * The item binding whose root and surfaceView the adapter resizes, feeds and reattaches.
         */
        private WallpaperRecSurfaceviewItemBinding binding;
        PageHolder(WallpaperRecSurfaceviewItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
