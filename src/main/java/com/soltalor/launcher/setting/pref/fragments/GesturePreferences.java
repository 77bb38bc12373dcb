/*
 * Settings screen that lets the user assign an action to each of nine touch gestures and shows the
 * current assignment as each row's summary. onCreate loads the layout, then bindPreferences looks
 * up each gesture row and makes a tap open AppChooserActivity with that row's preference key.
 * updateSummaries reads each gesture's stored action value from SettingData and renders it through
 * updateActionSummary. It runs at creation and again in onResume, so a choice made in the chooser
 * appears when this screen comes back. When AppUtil.isPrime is false, every gesture row except the
 * two swipe rows is passed to SettingsActivity.applyPrimeGate.
 */
package com.soltalor.launcher.setting.pref.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.soltalor.launcher.R;
import com.soltalor.launcher.gesture.AppChooserActivity;
import com.soltalor.launcher.setting.pref.SettingsActivity;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.util.AppUtil;
import com.soltalor.launcher.util.GestureActionUtil;

import java.net.URISyntaxException;

public class GesturePreferences extends SettingsFragment implements Preference.OnPreferenceChangeListener {
   /**
    * Each field is set in bindPreferences and stays null when the layout has no preference with
    * its key. updateSummaries checks each one for null before use.
    */
   private Preference swipeDownPreference;
   private Preference swipeUpPreference;
   private Preference pinchInPreference;
   private Preference pinchOutPreference;
   private Preference desktopDoubleTapPreference;
   private Preference twoFingersUpPreference;
   private Preference twoFingersDownPreference;
   private Preference twoFingersRotateCcwPreference;
   private Preference twoFingersRotateCwPreference;

   /**
    * The order matters: bindPreferences must run first, because updateSummaries and
    * hideUnsupportedPreferences both read the fields it fills. Called earlier, updateSummaries
    * would find every field null and skip every row.
    */
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.addPreferencesFromResource(R.xml.v);
      this.bindPreferences();
      this.updateSummaries();
      this.hideUnsupportedPreferences();
   }

   /**
    * The nine blocks below are identical apart from the key and field. Each click listener starts
    * the chooser and returns false, which leaves the click unhandled, so the preference library's
    * default click handling still runs afterwards. A key that is missing from the layout leaves
    * its field null and gets no listener.
    */
   private void bindPreferences() {
      this.swipeDownPreference = this.findPreference("pref_guesture_swipe_down");
      if (this.swipeDownPreference != null) {
         this.swipeDownPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
               GesturePreferences.openAppChooser(GesturePreferences.this.getActivity(), preference);
               return false;
            }
         });
      }

      this.swipeUpPreference = this.findPreference("pref_guesture_swipe_up");
      if (this.swipeUpPreference != null) {
         this.swipeUpPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
               GesturePreferences.openAppChooser(GesturePreferences.this.getActivity(), preference);
               return false;
            }
         });
      }

      this.pinchInPreference = this.findPreference("pref_guesture_pinch_in");
      if (this.pinchInPreference != null) {
         this.pinchInPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
               GesturePreferences.openAppChooser(GesturePreferences.this.getActivity(), preference);
               return false;
            }
         });
      }

      this.pinchOutPreference = this.findPreference("pref_guesture_pinch_out");
      if (this.pinchOutPreference != null) {
         this.pinchOutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
               GesturePreferences.openAppChooser(GesturePreferences.this.getActivity(), preference);
               return false;
            }
         });
      }

      this.desktopDoubleTapPreference = this.findPreference("pref_guesture_desktop_double_tap");
      if (this.desktopDoubleTapPreference != null) {
         this.desktopDoubleTapPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
               GesturePreferences.openAppChooser(GesturePreferences.this.getActivity(), preference);
               return false;
            }
         });
      }

      this.twoFingersUpPreference = this.findPreference("pref_guesture_two_fingers_up");
      if (this.twoFingersUpPreference != null) {
         this.twoFingersUpPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
               GesturePreferences.openAppChooser(GesturePreferences.this.getActivity(), preference);
               return false;
            }
         });
      }

      this.twoFingersDownPreference = this.findPreference("pref_guesture_two_fingers_down");
      if (this.twoFingersDownPreference != null) {
         this.twoFingersDownPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
               GesturePreferences.openAppChooser(GesturePreferences.this.getActivity(), preference);
               return false;
            }
         });
      }

      this.twoFingersRotateCcwPreference = this.findPreference("pref_guesture_two_fingers_rotate_ccw");
      if (this.twoFingersRotateCcwPreference != null) {
         this.twoFingersRotateCcwPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
               GesturePreferences.openAppChooser(GesturePreferences.this.getActivity(), preference);
               return false;
            }
         });
      }

      this.twoFingersRotateCwPreference = this.findPreference("pref_guesture_two_fingers_rotate_cw");
      if (this.twoFingersRotateCwPreference != null) {
         this.twoFingersRotateCwPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
               GesturePreferences.openAppChooser(GesturePreferences.this.getActivity(), preference);
               return false;
            }
         });
      }

   }

   /**
    * Chooses the summary text from the stored action value. Only values 6 and 7 look up extra
    * stored data. Every other value indexes actionTexts directly, so a negative or too-large value
    * throws ArrayIndexOutOfBoundsException out to the caller.
    */
   public static void updateActionSummary(Context context, int actionVal, String prefKey, Preference preference, String[] actionTexts) {
      String summary;
      // Value 6 reads a stored component string under prefKey and shows element 2 of the split
      // result. If splitComponent returns null, or the array has fewer than three elements (the
      // exception is swallowed), the summary is left as it was.
      if (actionVal == 6) {
         summary = SettingData.getCountComponent(context, prefKey);
         String[] labels = GestureActionUtil.splitComponent(summary);
         if (labels != null) {
            try {
               preference.setSummary(labels[2]);
            } catch (Exception ignored) { }
         }
      } else {
         // Value 7 reads the stored shortcut intent under preference.getKey(), not prefKey, and
         // shows its "shortcut_extra_name" extra. A missing extra or a URI that will not parse
         // falls back to actionTexts[7].
         if (actionVal == 7) {
            summary = SettingData.getShortcutIntent(context, preference.getKey());

            try {
               Intent intent = Intent.parseUri(summary, 0);
               summary = intent.getStringExtra("shortcut_extra_name");
               if (summary == null) {
                  summary = actionTexts[actionVal];
               }
            } catch (URISyntaxException e) {
               summary = actionTexts[actionVal];
            }
         } else {
            // Example: a stored value of 3 shows actionTexts[3] unchanged.
            summary = actionTexts[actionVal];
         }

         preference.setSummary(summary);
      }

   }

   /**
    * The labels array is loaded once and shared by all nine rows. Each bound row reads its own
    * stored value. If rendering throws, for example a stored 15 when the array holds fewer than 16
    * labels, the row is rendered again with value 0 and shows actions[0]. The fallback call is not
    * wrapped, so an exception thrown there propagates.
    */
   private void updateSummaries() {
      String[] actions = this.getResources().getStringArray(R.array.guesture_button_settings_map);

      // Desktop swipe gestures
      if (this.swipeDownPreference != null) {
         int actionVal = SettingData.getSwipeDownGesture(this.getActivity());

         try {
            // The *_string key passed here is read only when the stored value is 6. For every
            // other value the row shows a label from the array or the shortcut name.
            GesturePreferences.updateActionSummary(this.getActivity(), actionVal, "pref_guesture_swipe_down_string", this.swipeDownPreference, actions);
         } catch (Exception ignored) {
            GesturePreferences.updateActionSummary(this.getActivity(), 0, "pref_guesture_swipe_down_string", this.swipeDownPreference, actions);
         }
      }

      if (this.swipeUpPreference != null) {
         int actionVal = SettingData.getSwipeUpGesture(this.getActivity());

         try {
            GesturePreferences.updateActionSummary(this.getActivity(), actionVal, "pref_guesture_swipe_up_string", this.swipeUpPreference, actions);
         } catch (Exception ignored) {
            GesturePreferences.updateActionSummary(this.getActivity(), 0, "pref_guesture_swipe_up_string", this.swipeUpPreference, actions);
         }
      }

      // Pinch gestures
      if (this.pinchInPreference != null) {
         int actionVal = SettingData.getPinchInGesture(this.getActivity());

         try {
            GesturePreferences.updateActionSummary(this.getActivity(), actionVal, "pref_guesture_pinch_in_string", this.pinchInPreference, actions);
         } catch (Exception ignored) {
            GesturePreferences.updateActionSummary(this.getActivity(), 0, "pref_guesture_pinch_in_string", this.pinchInPreference, actions);
         }
      }

      if (this.pinchOutPreference != null) {
         int actionVal = SettingData.getPinchOutGesture(this.getActivity());

         try {
            GesturePreferences.updateActionSummary(this.getActivity(), actionVal, "pref_guesture_pinch_out_string", this.pinchOutPreference, actions);
         } catch (Exception ignored) {
            GesturePreferences.updateActionSummary(this.getActivity(), 0, "pref_guesture_pinch_out_string", this.pinchOutPreference, actions);
         }
      }

      // Desktop Double Tap
      if (this.desktopDoubleTapPreference != null) {
         // This row follows the same read, render and fall-back-to-0 pattern as the swipe and
         // pinch rows above.
         int actionVal = SettingData.getDesktopDoubleTapGesture(this.getActivity());

         try {
            GesturePreferences.updateActionSummary(this.getActivity(), actionVal, "pref_guesture_desktop_double_tap_string", this.desktopDoubleTapPreference, actions);
         } catch (Exception ignored) {
            // Default to action type 0
            GesturePreferences.updateActionSummary(this.getActivity(), 0, "pref_guesture_desktop_double_tap_string", this.desktopDoubleTapPreference, actions);
         }
      }

      // Two-finger gestures
      if (this.twoFingersUpPreference != null) {
         int actionVal = SettingData.getTwoFingersUpGesture(this.getActivity());

         try {
            GesturePreferences.updateActionSummary(this.getActivity(), actionVal, "pref_guesture_two_fingers_up_string", this.twoFingersUpPreference, actions);
         } catch (Exception ignored) {
            GesturePreferences.updateActionSummary(this.getActivity(), 0, "pref_guesture_two_fingers_up_string", this.twoFingersUpPreference, actions);
         }
      }

      if (this.twoFingersDownPreference != null) {
         int actionVal = SettingData.getTwoFingersDownGesture(this.getActivity());

         try {
            GesturePreferences.updateActionSummary(this.getActivity(), actionVal, "pref_guesture_two_fingers_down_string", this.twoFingersDownPreference, actions);
         } catch (Exception ignored) {
            GesturePreferences.updateActionSummary(this.getActivity(), 0, "pref_guesture_two_fingers_down_string", this.twoFingersDownPreference, actions);
         }
      }

      if (this.twoFingersRotateCcwPreference != null) {
         int actionVal = SettingData.getTwoFingersRotateCcwGesture(this.getActivity());

         try {
            GesturePreferences.updateActionSummary(this.getActivity(), actionVal, "pref_guesture_two_fingers_rotate_ccw_string", this.twoFingersRotateCcwPreference, actions);
         } catch (Exception ignored) {
            GesturePreferences.updateActionSummary(this.getActivity(), 0, "pref_guesture_two_fingers_rotate_ccw_string", this.twoFingersRotateCcwPreference, actions);
         }
      }

      if (this.twoFingersRotateCwPreference != null) {
         int actionVal = SettingData.getTwoFingersRotateCwGesture(this.getActivity());

         try {
            GesturePreferences.updateActionSummary(this.getActivity(), actionVal, "pref_guesture_two_fingers_rotate_cw_string", this.twoFingersRotateCwPreference, actions);
         } catch (Exception ignored) {
            GesturePreferences.updateActionSummary(this.getActivity(), 0, "pref_guesture_two_fingers_rotate_cw_string", this.twoFingersRotateCwPreference, actions);
         }
      }

   }

   /**
    * Returning false tells the preference framework to reject the new value, so nothing is stored
    * through this listener.
    */
   public boolean onPreferenceChange(Preference preference, Object newValue) {
      return false;
   }

   /**
    * Re-reads every gesture value each time the fragment resumes, including on return from
    * AppChooserActivity.
    */
   public void onResume() {
      super.onResume();
      this.updateSummaries();
   }

   /**
    * Returns without doing anything when the fragment is not attached to an activity. The
    * swipe-down and swipe-up rows are never gated. The other seven fields are passed even if they
    * are null, because there is no per-field check here.
    */
   private void hideUnsupportedPreferences() {
      FragmentActivity activity = this.getActivity();
      if (activity == null) return;
      if (!AppUtil.isPrime(activity)) {
         SettingsActivity.applyPrimeGate(activity, this.pinchInPreference);
         SettingsActivity.applyPrimeGate(activity, this.pinchOutPreference);
         SettingsActivity.applyPrimeGate(activity, this.desktopDoubleTapPreference);
         SettingsActivity.applyPrimeGate(activity, this.twoFingersUpPreference);
         SettingsActivity.applyPrimeGate(activity, this.twoFingersDownPreference);
         SettingsActivity.applyPrimeGate(activity, this.twoFingersRotateCcwPreference);
         SettingsActivity.applyPrimeGate(activity, this.twoFingersRotateCwPreference);
      }
   }

   /**
    * Only the preference key is handed to the chooser. This key is what tells the gestures apart,
    * since all nine rows share this one method.
    */
   public static void openAppChooser(Activity activity, Preference preference) {
      AppChooserActivity.start(activity, preference.getKey());
   }
}
