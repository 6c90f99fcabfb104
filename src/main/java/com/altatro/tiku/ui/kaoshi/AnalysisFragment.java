/*
 * Shows one of two texts for the current exam question, chosen by the mode given to `setData`: the
 * question's analysis with an optional button that plays the analysis audio, or the original text
 * of the listening audio. `setData` must come before the view is created, because `onCreateView`
 * calls `refreshContent`, which reads the current question from the presenter. The view is
 * inflated once and reused on later `onCreateView` calls. A tap on the play button asks the
 * presenter to toggle playback, and the returned state decides the label and the icon animation.
 */
package com.altatro.tiku.ui.kaoshi;

import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altatro.tiku.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class AnalysisFragment extends Fragment {

    public static final int MODE_ANALYSIS = 0;
    public static final int MODE_AUDIO = 1;
    /**
     * MODE_ANALYSIS/MODE_AUDIO.
     */
    public int mode = MODE_ANALYSIS;
    /**
     * Supplies the current question, the paper's text and audio control; it is null until
     * `setData` is called.
     */
    private ExamPresenter examController;
    private View contentView;

    private TextView contentText;
    private View audioPlayLayout;
    private ImageView audioPlayIcon;
    private TextView audioPlayLabel;

    public AnalysisFragment() {
        // Required empty public constructor
    }

    /**
     * Does nothing until the view exists, because `contentText` is only assigned in
     * `onCreateView`.
     */
    public void refreshContent() {
        if(contentText != null) {
            if(mode == MODE_ANALYSIS) {
                contentText.setText(examController.getCurrentQuestion().analyze.content);

                // The play button shows only when the analysis has an audio URL; in audio mode its
                // visibility is set once, in `onCreateView`.
                if(TextUtils.isEmpty(examController.getCurrentQuestion().analyze.audio_url)) {
                    audioPlayLayout.setVisibility(View.GONE);
                } else {
                    audioPlayLayout.setVisibility(View.VISIBLE);
                }
            }
            if(mode == MODE_AUDIO) {
                if(!TextUtils.isEmpty(examController.getCurrentQuestion().audio_original_text)) {
                    // question audio seg maybe maps to original text
                    contentText.setText(examController.getCurrentQuestion().audio_original_text);
                } else {
                    // Falls back to the whole paper's original text when the question has none of
                    // its own.
                    contentText.setText(examController.getTiku().audio_original_text);
                }
            }
        }
    }

    public void setData(ExamPresenter examController, int mode) {
        this.examController = examController;
        this.mode = mode;
    }

    /**
     * Casts the icon background to `AnimationDrawable`, so this and `showAudioStopped` may only be
     * called after `onCreateView`.
     */
    public void showAudioPlaying() {
        audioPlayLabel.setText(R.string.audio_analysis_playing);

        ((AnimationDrawable)(audioPlayIcon.getBackground())).start();
    }

    public void showAudioStopped() {
        audioPlayLabel.setText(R.string.audio_analysis);

        ((AnimationDrawable)(audioPlayIcon.getBackground())).stop();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so later calls skip inflation and listener setup and only refresh
        // the text.
        if(contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_analysis, container, false);
            contentText = (TextView)contentView.findViewById(R.id.analysis_content);
            audioPlayLayout = contentView.findViewById(R.id.analysis_play_button);
            audioPlayIcon = (ImageView)audioPlayLayout.findViewById(R.id.img_analysis_play);
            // Paints the play icon white over its background, once per inflation.
            audioPlayIcon.getBackground().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
            audioPlayLabel = (TextView)audioPlayLayout.findViewById(R.id.text_analysis_play);

            // In audio mode the play button is hidden from the start, and `refreshContent` never
            // shows it again in that mode.
            if(mode != MODE_ANALYSIS) {
                audioPlayLayout.setVisibility(View.GONE);
            }

            audioPlayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mode == MODE_ANALYSIS) {
                        // `toggleAudio` returns true when audio is now playing, which switches the
                        // label and starts the animation; false shows the stopped state.
                        if(examController.toggleAudio()) {
                            showAudioPlaying();
                        } else {
                            showAudioStopped();
                        }
                    } else {
                        examController.onResume();
                    }
                }
            });
        }

        refreshContent();
        return contentView;
    }
}
