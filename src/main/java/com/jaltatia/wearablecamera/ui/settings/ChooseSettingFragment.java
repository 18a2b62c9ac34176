/*
 * Lists the options of one camera setting and applies the one the user taps. onCreate finds the
 * Setting by the "type" argument in the device's system module queue and takes its current index.
 * It builds the labels either from a caller-supplied "options" array or from the setting's own
 * values. ChooseSettingAdapter renders those labels. Tapping another row shows loading and calls
 * applyIndex with this fragment as the callback, and onResult then hides loading and either closes
 * the screen or shows an error. The host activity is cast both to CameraSettingActivity and to
 * ProgressView.
 */
package com.jaltatia.wearablecamera.ui.settings;

import android.animation.Animator;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.OptionList;
import com.jaltatia.wearablecamera.core.beans.Setting;
import com.jaltatia.wearablecamera.core.beans.SettingCallback;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;

import java.util.ArrayList;

public final class ChooseSettingFragment extends Fragment implements OnClickListener,
        OnItemClickListener, SettingCallback {

    /**
     * -1 means no row is marked. It is set from the setting in onCreate and reset in
     * onDestroyView.
     */
    int selectedIndex = -1;
    /**
     * Raw list of String labels, read directly by ChooseSettingAdapter.
     */
    ArrayList options = new ArrayList();
    private Setting settingItem;
    private String type = "";
    private String title = "";

    /**
     * Always converts a fixed 6 dp using the display metrics, whatever the caller needs. For
     * example, at density 2.0 it returns 12 pixels.
     */
    public static int dpToPixels(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public final void onResult(int result) {
        ((ProgressView) getActivity()).hideLoading();
        // Result 0 means the setting was applied, so the screen closes. Any other value keeps the
        // screen open and shows an error with a null message.
        if (result == 0) {
            getActivity().onBackPressed();
        } else {
            ((ProgressView) getActivity()).showError(null);
        }
    }

    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.nvg_back_img:
                getActivity().onBackPressed();
                break;

            default:
                break;
        }
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type", "");
            title = args.getString("title", "");
        }
        // The setting is looked up by the "type" argument, or by the empty string when no
        // arguments were given.
        settingItem = ((CameraSettingActivity) getActivity()).getDeviceContext().getSystemModule()
                .getQueue().getValue(type);

        OptionList optionList = settingItem.getOptions();
        selectedIndex = settingItem.getIndex();
        int i;
        int count = optionList.getCount();

        // The loop runs to the setting's option count, not to the array's length. A supplied array
        // therefore needs at least count entries, or ArrayIndexOutOfBoundsException is thrown.
        if (args != null && args.containsKey("options")) {
            // option labels supplied by the caller
            String[] optionLabels = args.getStringArray("options");
            for (i = 0; i < count; i++) {
                options.add(optionLabels[i]);
            }
        } else {
            for (i = 0; i < count; i++) {
                // String.valueOf turns a null value into the text "null" rather than failing.
                options.add(String.valueOf(optionList.getValue(i, "")));
            }
        }
    }

    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = FragmentAnimator.createAnimator(this, transit, enter, nextAnim);
        if (animator == null) {
            animator = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return animator;
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_choose, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_choose_setting);
        listView.setAdapter(new ChooseSettingAdapter(this));
        listView.setOnItemClickListener(this);
        return view;
    }

    public final void onDestroyView() {
        super.onDestroyView();
        // Clears the setting reference and the selection mark when the view goes away.
        settingItem = null;
        selectedIndex = -1;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Tapping the row that is already selected does nothing. Otherwise loading stays visible
        // until onResult hides it.
        if (position != selectedIndex) {
            ((ProgressView) getActivity()).showLoading();
            settingItem.applyIndex(position, this);
        }
    }

    public final void onResume() {
        super.onResume();
        ((CameraSettingActivity) getActivity()).ensureBusyDialog();
        ((CameraSettingActivity) getActivity()).setTitleText(title);
        ((CameraSettingActivity) getActivity()).setFinVisible(false);
    }
}
