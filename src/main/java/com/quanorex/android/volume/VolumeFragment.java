/*
 * Shows a bottom sheet whose seek bar sets the music stream volume and shows the chosen level as a
 * number in a text view. onAttach stores the host activity, which onCreateView then uses to reach
 * the AudioManager.
 */
package com.quanorex.android.volume;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.quanorex.android.activty.FullScreenPlayerActivity;
import com.quanorex.musicplayer.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class VolumeFragment extends BottomSheetDialogFragment
        implements SeekBar.OnSeekBarChangeListener {

    private FullScreenPlayerActivity host;
    private TextView volumeText;
    private String progressText;
    private AudioManager audioManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.fragment_volume, container, false);

        volumeText = rootView.findViewById(R.id.txtVolume);

        AppCompatSeekBar seekBar = rootView.findViewById(R.id.barVolume);

        audioManager = (AudioManager) host.getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        seekBar.setMax(maxVolume);
        // The bar spans 0 to the stream maximum. The listener is attached only afterwards, so
        // setting the starting progress does not write the volume back.
        seekBar.setProgress(currentVolume);

        seekBar.setOnSeekBarChangeListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FullScreenPlayerActivity. onAttach runs before
        // onCreateView, so host is already set when it is read there.
        host = (FullScreenPlayerActivity) context;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Applied on every change, whether the user made it or not. Flag 0 sets the volume without
        // showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        progressText = String.valueOf(progress);
        volumeText.setText(progressText);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        volumeText.setText(progressText);
    }

}
