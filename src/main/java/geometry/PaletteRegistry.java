/*
 * Keeps a fixed table of five-colour ARGB palettes and gives it out two ways: as a flat list of
 * the raw arrays, or as Paleta entries where each label's entry comes just before its group of
 * palettes.
 */
package geometry;

import com.example.ramdomwallpapertest.utils.Paleta;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour palettes the wallpapers are drawn with, five colours each, in groups under a label.
 */
public class PaletteRegistry {

    private static final String[] LABELS = {"Warm", "Cool", "Pastel", "Deep"};

    /** Three palettes per label, in LABELS order. */
    private static final int[][] PALETTES = {
            {0xfff94144, 0xfff3722c, 0xfff8961e, 0xfff9c74f, 0xff90be6d},
            {0xff6a040f, 0xff9d0208, 0xffd00000, 0xffe85d04, 0xfffaa307},
            {0xff5f0f40, 0xff9a031e, 0xfffb8b24, 0xffe36414, 0xff0f4c5c},
            {0xff03045e, 0xff0077b6, 0xff00b4d8, 0xff90e0ef, 0xffcaf0f8},
            {0xff264653, 0xff2a9d8f, 0xff8ab17d, 0xffe9c46a, 0xfff4a261},
            {0xff22223b, 0xff4a4e69, 0xff9a8c98, 0xffc9ada7, 0xfff2e9e4},
            {0xffcdb4db, 0xffffc8dd, 0xffffafcc, 0xffbde0fe, 0xffa2d2ff},
            {0xfff7e89e, 0xfff8d0db, 0xff96d3d7, 0xffbddc9d, 0xff87c896},
            {0xffa3deee, 0xffffa09a, 0xff60402b, 0xffa06c44, 0xffe2b284},
            {0xff10002b, 0xff3c096c, 0xff7b2cbf, 0xffc77dff, 0xffe0aaff},
            {0xff0b090a, 0xff161a1d, 0xff660708, 0xffa4161a, 0xffe5383b},
            {0xff081c15, 0xff1b4332, 0xff2d6a4f, 0xff52b788, 0xff95d5b2},
    };

    /**
     * A new list each call, but holding the table's own arrays, so a caller that changes a colour
     * changes it for every later caller.
     */
    public static List<int[]> getAll() {
        List<int[]> all = new ArrayList<>();
        for (int[] palette : PALETTES) {
            all.add(palette);
        }
        return all;
    }

    /** Each label as a colourless Paleta, followed by its palettes. */
    public static List<Paleta> getPalettes() {
        List<Paleta> palettes = new ArrayList<>();
        // 12 palettes over 4 labels gives 3, so label entries go in at i = 0, 3, 6 and 9 and the
        // list ends with 16 entries; PALETTES.length must stay a multiple of LABELS.length or
        // LABELS is indexed past its end.
        int perLabel = PALETTES.length / LABELS.length;
        for (int i = 0; i < PALETTES.length; i++) {
            if (i % perLabel == 0) {
                Paleta label = new Paleta();
                label.setLabel(LABELS[i / perLabel]);
                palettes.add(label);
            }
            palettes.add(new Paleta(PALETTES[i]));
        }
        return palettes;
    }
}
