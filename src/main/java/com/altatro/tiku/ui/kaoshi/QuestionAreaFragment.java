/*
 * Shows one exam item: a WebView renders the item's HTML content, and a ViewPager pages through
 * its sub-questions with one AnswerAreaFragment per question. An optional audio bar controls the
 * item's own audio. onCreateView builds everything once and keeps rootView, so setItemModel must
 * run before it, and setObserver too if the audio controls are wanted. Page changes, play clicks
 * and the seek bar are forwarded to the ExamController observer. The observer drives the view back
 * through updateProgress, setAudioLevel and the play animation methods.
 */
package com.altatro.tiku.ui.kaoshi;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altatro.tiku.R;
import com.altatro.tiku.model.TikuItemModel;
import com.altatro.tiku.ui.views.QuestionAreaViewPager;
import com.altatro.tiku.util.AppUtils;
import com.altatro.tiku.util.FileCacheUtils;

import java.io.File;
import java.io.FileInputStream;

public class QuestionAreaFragment extends Fragment {

	View rootView;
	ViewPager viewPager;
	FragmentPagerAdapter pagerAdapter;
	TikuItemModel itemModel;
	/**
	 * 父题音频的进度条
	 */
	SeekBar audioSeekBar;
	/**
	 * 父题音频的播放按钮
	 */
	public ImageView audioPlayButton;
	/**
	 * 父题音频的时间
	 */
	public TextView timestampView;
	/**
	 * Filled lazily by the adapter's getItem, so slots stay null for pages not yet created; its
	 * length equals the question count.
	 */
	AnswerAreaFragment[] answerFragments;
	ExamController observer;
	public AnimationDrawable playAnimation;

	/**
	 * 以js、ico结尾的资源不从本地缓存读取
	 */
	private final String ignoredSuffix = ".js.ico";

	private WebResourceResponse buildLocalResponse(String url) {
		// Compares the last three characters of the URL with the suffix string. For example,
		// "a/b.js" gives ".js" and "x.ico" gives "ico"; both are found, so null lets the WebView
		// fetch them normally. "p.png" gives "png", which is not found, so the cache is consulted.
		if (ignoredSuffix.contains(url.substring(url.length() - 3, url.length()))) {
			return null;
		}
		// Only a cached file that exists on disk is served; any failure opening it falls through
		// to null.
		File item = FileCacheUtils.getCachedFile(url);
		if (item != null && item.exists()) {
			try {
				FileInputStream inputStream = new FileInputStream(item);
				return new WebResourceResponse("img*//*", "img", inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void setupWebView() {
		WebView questionWebView = (WebView) rootView
				.findViewById(R.id.question);
		
		// Every resource request is first offered to the local cache; a null from
		// buildLocalResponse hands it back to the default handling.
		questionWebView.setWebViewClient(new WebViewClient() {

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				WebResourceResponse localResponse = buildLocalResponse(url);
				if (localResponse != null) {
					return localResponse;
				}
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		questionWebView.getSettings().setJavaScriptEnabled(true);
		String html_content = itemModel.html_content;
		if (!TextUtils.isEmpty(html_content)) {
			// The stylesheet link in the stored HTML is swapped for the bundled asset stylesheet
			// plus the asset script, which needs the JavaScript setting above. Nothing loads when
			// the content is empty.
			questionWebView.loadDataWithBaseURL("http://beta.exam.example", html_content.replace(
					"<link rel=\"stylesheet\" type=\"text/css\" href=\"tiku.css\">",
					"<link rel=\"stylesheet\" href=\"file:///android_asset/tiku.css\"/><script src=\"file:///android_asset/tiku.js\"></script>"),
					"text/html", "UTF-8", null);
		}
	}

	@Override
	@Nullable
	public View getView() {
		return super.getView();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Each page selection reports the new index to the observer. The pager is reused with the
		// cached view, so the listener added for an earlier view is dropped first.
		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int currentIndex) {
				observer.onItemClick(currentIndex);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		((QuestionAreaViewPager) viewPager).setObserver(observer);

		// audioPlayButton is found by the parent_audio_play id, so its clicks go to toggleAudio.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.audio_play) {
					observer.playCurrentAudio();
				} else if(id == R.id.parent_audio_play) {
					observer.toggleAudio();
				}
			}
		};
		// The button stays null unless loadAudioControls has run for an item with audio.
		if (audioPlayButton != null) {
			audioPlayButton.setOnClickListener(clickListener);
		}
	}

	public void loadAudioControls() {
		if (TextUtils.isEmpty(itemModel.audio_url)) {
			return;
		}

		// Reveals the control bar that onCreateView hid and hands the seek bar to the observer so
		// it can drive seeking; items without audio keep the bar hidden.
		View audioControlLayout = rootView
				.findViewById(R.id.parent_question_control);
		audioSeekBar = (SeekBar) audioControlLayout
				.findViewById(R.id.parent_question_seek);
		audioPlayButton = (ImageView) audioControlLayout
				.findViewById(R.id.parent_audio_play);
		timestampView = (TextView) audioControlLayout
				.findViewById(R.id.parent_question_timestamp);
		audioControlLayout.setVisibility(View.VISIBLE);
		observer.bindSeekBar(audioSeekBar);
	}

	/**
	 * 随音频更新进度
	 */
	public void updateProgress(int allDuration, int currentDuration) {
		if (audioSeekBar == null) {
			return;
		}

		// For a zero duration, the progress is cleared before the max drops to zero. Otherwise,
		// for example, 90000 and 30000 set max 90000 and progress 30000, and the text shows both
		// durations formatted and joined by a slash.
		if (allDuration == 0) {
			audioSeekBar.setProgress(0);
		}
		audioSeekBar.setMax(allDuration);
		audioSeekBar.setProgress(currentDuration);
		String timeStamp = AppUtils.formatDuration(currentDuration) + "/" + AppUtils.formatDuration(allDuration);

		timestampView.setText(timeStamp);
	}
	
	public void setItemModel(TikuItemModel itemModel) {
		this.itemModel = itemModel;
	}

	public void setObserver(ExamController observer) {
		this.observer = observer;
		if (answerFragments != null) {
			for (AnswerAreaFragment answerFrag : answerFragments) {
				if (answerFrag != null) {
					answerFrag.setListener(this.observer);
				}
			}
		}
		if (viewPager != null){
			((QuestionAreaViewPager) viewPager).setObserver(this.observer);
		}
	}

	public void setAudioLevel(int audioLevel) {
		if (audioPlayButton == null) {
			return;
		}
		// The level selects the state of the button's background; setAudioIconPlaying uses 1 and
		// stopPlayAnimation resets it to 0.
		Drawable background = audioPlayButton.getBackground();
		background.setLevel(audioLevel);
	}

	/**
	 * 通过这里移动到对应的题目
	 */
	public boolean goToQuestion(int position) {
		// The current question's position is rejected. Otherwise the position must lie within the
		// created answer array, which exists only after onCreateView.
		if (observer.getQuestionIndex() == position) {
			return false;
		}

		if (position < answerFragments.length && position >= 0) {
			viewPager.setCurrentItem(position);
			return true;
		}
		return false;
	}

	public void setAudioIconPlaying() {
		Drawable background = audioPlayButton.getBackground();
		background.setLevel(1);
	}

	public void startPlayAnimation() {
		playAnimation.start();
	}

	public void stopPlayAnimation() {
		playAnimation.stop();
		// Stopping leaves the current frame showing, so the first frame is selected explicitly and
		// the icon level is reset.
		playAnimation.selectDrawable(0);
		Drawable background = audioPlayButton.getBackground();
		background.setLevel(0);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating only once keeps the pager, adapter and answer array across view recreations;
		// later calls just return rootView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_questionfragment_questionarea,
					container, false);
			viewPager = (ViewPager) rootView.findViewById(R.id.question_area);
			playAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.question_play);
			// Hidden by default; loadAudioControls makes it visible only when the item has audio
			// and the exam is not a simulation.
			rootView.findViewById(R.id.parent_question_control).setVisibility(View.GONE);
			if (observer != null) {
				if (!observer.isSimulation()) {
					loadAudioControls();
				}
			}
			setupWebView();
			answerFragments = new AnswerAreaFragment[itemModel.questions.length];
			pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

				@Override
				public Fragment getItem(int i) {
					AnswerAreaFragment answerFrag = new AnswerAreaFragment();
					// Outside simulation mode, creating a page whose question has its own audio
					// stops the item-level play animation.
					if (!TextUtils.isEmpty(itemModel.questions[i].audio_url)&&!observer.isSimulation()) {
						playAnimation.stop();
					}
					answerFrag.setQuestion(itemModel.questions[i]);
					answerFrag.setListener(observer);
					answerFragments[i] = answerFrag;
					return answerFrag;
				}

				@Override
				public int getCount() {
					return itemModel == null ? 0 : itemModel.questions.length;
				}
			};
			viewPager.setAdapter(pagerAdapter);
		}

		return rootView;
	}
}
