/*
 * Video control panel for AlbumVideoFragment: inflateController picks a portrait or landscape
 * layout, keeps one inflated view per orientation, and bindViews points the inherited fields (seek
 * bars, pause button, time labels, formatter) at whichever layout is current. Each lookup is
 * null-checked, so a layout that lacks a view leaves that field null. The pause icon is read from
 * the fragment's videoView at bind time.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.videoview.VerticalSeekBar;
import com.jaltatia.wearablecamera.videoview.VideoControlPanel;

import java.util.Formatter;
import java.util.Locale;

final class AlbumMediaController extends VideoControlPanel implements View.OnClickListener {
    private View horizontalView;
    final AlbumVideoFragment owner;
    private View verticalView;

    public AlbumMediaController(AlbumVideoFragment paramAlbumVideoFragment, Context paramContext) {
        super(paramContext);
        this.owner = paramAlbumVideoFragment;
    }

    @Override
    protected final void bindViews(View paramView) {
        // Giving the layout a click listener makes it clickable, so taps on the panel are consumed
        // by the empty onClick below.
        this.controllerLayout = ((ViewGroup) paramView.findViewById(R.id.play_controller));

        if (this.controllerLayout != null) {
            this.controllerLayout.setOnClickListener(this);
        }

        this.volumeSeekBar = ((VerticalSeekBar) paramView.findViewById(R.id.custom_media_vol_progress));
        this.volumeLayout = ((LinearLayout) paramView.findViewById(R.id.vol_lin));
        if (this.volumeSeekBar != null) {
            // Volume and progress both run on a 0 to 1000 scale, so their listeners get values in
            // that range.
            this.volumeSeekBar.setMax(1000);
            this.volumeSeekBar.setOnSeekBarChangeListener(this.volumeChangeListener);
        }

        this.pauseButton = ((ImageButton) paramView.findViewById(R.id.pause));
        int i;
        if (this.pauseButton != null) {
            this.pauseButton.requestFocus();
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            // The icon follows the live playing state, so the button stays correct after a layout
            // switch rebinds it.
            if ((this.owner.videoView != null) && (this.owner.videoView.isPlaying()))
                i = R.drawable.icon_album_media_controller_pause;
            else
                i = R.drawable.icon_album_media_controller_play;
            this.pauseButton.setImageResource(i);

        }

        this.progressSeekBar = ((SeekBar) paramView.findViewById(R.id.mediacontroller_progress));
        if (this.progressSeekBar != null) {
            if ((this.progressSeekBar instanceof SeekBar)) {
                this.progressSeekBar.setOnSeekBarChangeListener(this.progressChangeListener);
            }
            this.progressSeekBar.setMax(1000);
        }

        this.durationText = ((TextView) paramView.findViewById(R.id.time));
        this.currentTimeText = ((TextView) paramView.findViewById(R.id.time_current));
        // A fresh builder and Formatter are made on each bind, using the default locale for time
        // text.
        this.formatBuilder = new StringBuilder();
        this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
    }

    @Override
    protected final View inflateController() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        // Each orientation's view is inflated once and reused, while bindViews runs on every call
        // so the inherited fields always point at the view being returned.
        if (CommonUtils.isPortrait( this.owner.activity)) {
            if (this.verticalView == null) {
                this.verticalView = inflater.inflate(R.layout.custom_media_controller, null);
            }
            this.inflatedView = this.verticalView;
        } else {
            if (this.horizontalView == null) {
                this.horizontalView = inflater.inflate(R.layout.custom_media_controller_horizontal, null);
            }
            this.inflatedView = this.horizontalView;
        }
        bindViews(this.inflatedView);
        return this.inflatedView;
    }

    /**
     * Taps on the controller layout land here and do nothing.
     */
    @Override
    public final void onClick(View paramView) {
    }
}
