/*
 * Builds the score report after an exam: total score, level, a title with date, and one row per
 * scored category. A ring chart shows each category's weighted share of the total. The data comes
 * from setResult and the exam state from the ExamPresenter given to setCallback; onCreateView
 * reads both, so they must be set before the view is created. The right button hands control back
 * to the presenter.
 */
package com.altatro.tiku.ui.kaoshi;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altatro.tiku.R;
import com.altatro.tiku.model.UploadScoreCategoryModel;
import com.altatro.tiku.model.UploadScoreResultModel;
import com.altatro.tiku.ui.views.CircleRatioView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatisticsFragment extends Fragment {

	private UploadScoreResultModel result;
	private ExamPresenter callback;
	private long timestamp;
	public String formatScore(float score) {
		// Two exam types show one decimal, so 72.46 becomes "72.5"; the rest round to a whole
		// number, "72".
		if (isSpecialExam()) {
			return String.format("%.1f", score);
		}
			return String.format("%.0f", score);
		
	}
	
	/**
	 * Category abbreviations L, R and G each get their own color; any other abbreviation, null
	 * included, shares the fourth.
	 */
	private int getColorForCategory(String ab) {
		if ("L".equals(ab)) {
			return getResources().getColor(R.color.statistics_color_5);
		} else if ("R".equals(ab)) {
			return getResources().getColor(R.color.statistics_color_4);
		} else if ("G".equals(ab)) {
			return getResources().getColor(R.color.statistics_color_2);
		} else {
			return getResources().getColor(R.color.statistics_color_3);
		}
	}
	
	private String getCategoryTitle(String catedory) {
		// In category mode the examType code picks a fixed title; otherwise the exam's own title
		// is used.
		if (callback.state.viewType == ExamMode.CATEGORIES) {
			if ("fr_tef".equals(catedory)) {
				return "TEF模拟测试";
			} else if ("fr_tcf".equals(catedory)) {
				return "TCF模拟测试";
			} else {
				return "模拟考试";
			}
		} else {
			return callback.state.examTitle;
		}
	}
	
	private boolean isSpecialExam() {
		return (callback.state.examType.contains("zhuansi")
				|| callback.state.examType.contains("zhuanba"));
	}

	public void setCallback(ExamPresenter callback) {
		this.callback = callback;
	}

	public void setResult(UploadScoreResultModel result, long timestamp) {
		// A null result is ignored, keeping any earlier result.
		if (result == null) {
			return;
		}
		this.result = result;
		this.timestamp = timestamp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_answer_statistics, container,
				false);
		CircleRatioView circle = (CircleRatioView) rootView
				.findViewById(R.id.circle);
		TextView levelView = (TextView) rootView
				.findViewById(R.id.answer_statistics_level);
		levelView.setText(getString(R.string.answercard_exam_total_level, result.detail.level));
		TextView scoreView = (TextView) rootView.findViewById(R.id.answer_statistics_score);
		scoreView.setText(formatScore(result.detail.score));
		String categoryTitle = getCategoryTitle(callback.state.examType);

		// Levels are hidden for the special exam types, which also use one-decimal scores.
		if (isSpecialExam()) {
			levelView.setVisibility(View.INVISIBLE);
		}
		
		String title = categoryTitle;
		// A timestamp of zero or less leaves the title without a date; otherwise the formatted
		// date is appended directly after the title.
		if (timestamp > 0 ) {
			title += new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(timestamp));
		}
		((TextView) rootView.findViewById(R.id.total_score)).setText(getString(R.string.answercard_exam_total_score, result.total_score));
		((TextView) rootView.findViewById(R.id.answer_statistics_title)).setText(title);
		String xmlScore = getString(R.string.answercard_exam_score);
		String xmlRate = getString(R.string.answercard_exam_result);
		UploadScoreCategoryModel[] s = result.category_detail;
		float[] values = new float[s.length];
		int[] colors = new int[s.length];
		ViewGroup linearLayout = (ViewGroup) rootView
				.findViewById(R.id.linear);
		int i = 0;
		for (UploadScoreCategoryModel c : s) {
			int fillColor = this.getColorForCategory(c.category.abbr);
			View categoryItem = inflater.inflate(R.layout.answer_statistics_item,
					linearLayout, false);
			String score = String.format(xmlScore, c.category.title, formatScore(c.score));
			((TextView) categoryItem.findViewById(R.id.part_score)).setText(score);
			String rate = String.format(xmlRate, c.score_rate);
			((ImageView) categoryItem.findViewById(R.id.left_icon))
					.setImageResource(R.drawable.block_fill);
			((ImageView) categoryItem.findViewById(R.id.left_icon)).setColorFilter(
					fillColor, PorterDuff.Mode.SRC_ATOP);
			((TextView) categoryItem.findViewById(R.id.part_score_rate)).setText(rate);
			TextView levelText = (TextView) categoryItem.findViewById(R.id.part_level);
			if (!TextUtils.isEmpty(c.level)) {
				levelText.setVisibility(View.VISIBLE);
				levelText.setText(c.level);
			} else {
				levelText.setVisibility(View.INVISIBLE);
			}
			linearLayout.addView(categoryItem);
			// Each section's fraction is the weighted category score over the total: score 20,
			// weight 1.5 and total 100 give 0.3. values and colors share index i, so the chart
			// pairs them in category order.
			float score_value = c.score * c.weight;
			values[i] = score_value / result.total_score;
			colors[i] = fillColor;
			i++;
		}
		circle.setSections(colors, values);
		View leftButton = rootView.findViewById(R.id.left_button);
		View rightButton = rootView.findViewById(R.id.right_button);
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		leftButton.setOnClickListener(onClick);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callback.onRightButtonClicked();
			}
		});
		return rootView;
	}
}
