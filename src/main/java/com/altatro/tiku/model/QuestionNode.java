/*
 * Turns exam JSON into a tree of categories, tiku items and questions, and maps between three
 * kinds of position: the global question index, the tiku item index across all categories, and an
 * item's place inside its category. parse deserializes the tree, and initTikuModel derives the
 * cumulative question table, totals, times and download list. Later lookups read those derived
 * values, so parse must succeed first, and deleteItem ends by rebuilding them. The answer sheet is
 * built lazily in global question order and is either a plain sheet or is replaced by upload
 * entries carrying correct and chosen answers.
 */
package com.altatro.tiku.model;

import android.text.TextUtils;

import com.altatro.tiku.api.ExamApi;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class QuestionNode {
	// 题目总数
	public int mQuestionsAmount = 0;
	/**
	 * Taken from the first tiku item of the first category on each rebuild.
	 */
	public String exam_id = "";

	/**
	 * Tiku item count across all categories, recomputed by initTikuModel.
	 */
	int mTikuAmount = 0;
	/**
	 * Substring of a category id that marks the section whose exam_time becomes listenTime.
	 */
	public final static String LISTEN = "listen";
	private ArrayList<String> mResourceUrl = new ArrayList<String>();
	/**
	 * indexhelper[k] is the number of questions in tiku items 0..k, so item k covers global
	 * indexes from indexhelper[k-1] (0 for k=0) to indexhelper[k]-1; items of 3, 2 and 4 questions
	 * give {3, 5, 9}.
	 */
	private int[] indexhelper;
	private TikuModel tikuModel;
	private long listenTime;
	/**
	 * Sum of exam_time over all categories.
	 */
	private long examTime;
	// tikuindexinCategory 复用的结果数组: {大项位置, 大项内 tiku 位置}
	private final int[] _index = new int[2];

	// 答题卡内容
	private AnswersCardResultModel[] mAnswer;

	/**
	 * Returns the live list, which each rebuild clears and refills.
	 */
	public ArrayList<String> getAllResourceUrl() {
		return mResourceUrl;
	}

	/**
	 * Maps a global question index to {tiku item, index within item} by finding the first
	 * cumulative bound above it; with {3, 5, 9}, index 4 gives {1, 1}, index 7 gives {2, 2}, and 9
	 * or more gives null.
	 */
	private int[] findIndexByQuestion(int index) {
		if (index < indexhelper[0]) {
			return new int[] { 0, index };
		} else {
			int[] ret = new int[] { 0, 0 };
			for (int i = 1; i < indexhelper.length; i++) {
				if (index < indexhelper[i]) {
					ret[0] = i;
					ret[1] = index - indexhelper[i - 1];
					return ret;
				}
			}
		}

		return null;
	}

	/**
	 * Maps a tiku item index across all categories to {category, item within category} by writing
	 * into the shared _index array, so callers must read both slots before the next call; -1 in
	 * slot 0 means no model or out of range. With category sizes {2, 3}, index 3 passes count 2,
	 * stops at count 5 and gives {1, 1}.
	 */
	private int[] tikuindexinCategory(int index) {
		if (tikuModel == null || tikuModel.categories == null) {
			_index[0] = -1;
			return _index;
		}

		int count = 0;
		for (int i = 0; i < tikuModel.categories.length; i++) {
			count += tikuModel.categories[i].tiku.length;

			if (index < count) {
				_index[0] = i;
				_index[1] = index - (count - tikuModel.categories[i].tiku.length);
				return _index;
			}
		}

		_index[0] = -1;
		return _index;
	}

	/**
	 * Rebuilds every derived value from tikuModel; the first pass counts items and takes
	 * listenTime from the last category id containing LISTEN, and with no items the model is
	 * dropped before indexhelper is rebuilt.
	 */
	private void initTikuModel() {
		int examIndex = 0;

		mTikuAmount = 0;
		examTime = 0;
		mResourceUrl.clear();
		for (ExamModel m : tikuModel.categories) {
			mTikuAmount += m.tiku.length;

			if (m.id.contains(LISTEN)) {
				listenTime = m.exam_time;
			}
		}

		if (mTikuAmount < 1) {
			tikuModel = null;
			return;
		}

		indexhelper = new int[mTikuAmount];

		int questionAmount = 0;
		int totalquestion = 0;
		// Walks categories, then items, then questions; this order defines the global question
		// index used everywhere else.
		for (ExamModel m : tikuModel.categories) {
			examTime += m.exam_time;

			mResourceUrl.addAll(m.downloadfiles);

			for (TikuItemModel tiku : m.tiku) {
				final int length = tiku.questions.length;
				questionAmount += length;
				indexhelper[examIndex] = questionAmount;
				examIndex++;

				for (int i = 0, n2 = length; i < n2; i++) {
					tiku.questions[i]._index = totalquestion++;
				}
			}
		}

		mQuestionsAmount = indexhelper[mTikuAmount - 1];
		exam_id = tikuModel.categories[0].tiku[0].exam_id;
	}

	/**
	 * Returns null for empty input, malformed JSON, or when the JSON has no categories.
	 */
	public QuestionNode parse(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		try {
			final ObjectMapper objectMapper = ExamApi.getInstance().objectMapper;
			// An IOException is thrown before the assignment, so tikuModel keeps its earlier
			// value.
			tikuModel = objectMapper.readValue(json, TikuModel.class);
			if (tikuModel == null || tikuModel.categories == null) {
				return null;
			}

			initTikuModel();

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return this;
	}

	/**
	 * 题目总数
	 *
	 * @return 题目总数
	 * @see #tikuItemSize()
	 */
	public int questionSize() {
		// Reads the last cumulative entry, which equals mQuestionsAmount after a rebuild.
		return indexhelper[indexhelper.length - 1];
	}

	/**
	 * tiku Item 数
	 *
	 * @return Item数
	 */
	public int tikuItemSize() {
		return mTikuAmount;
	}

	/**
	 * Removes one tiku item by its index across all categories, shrinks the answer sheet to match,
	 * and rebuilds all derived values at the end.
	 */
	public void deleteItem(int index) {
		if (tikuModel == null || tikuModel.categories == null) {
			return;
		}

		final int[] _index = tikuindexinCategory(index);
		if (_index[0] == -1) {
			return;
		}

		final TikuItemModel tiku = tikuModel.categories[_index[0]].tiku[_index[1]];

		// 纠错后将 答案数组也要处理
		if (mAnswer != null) {
			// Computed before the model changes, because getQuestionIndex and questionSize still
			// read the old table; with {3, 5, 9} and item 1 deleted, _index0 is 3, and the sheet
			// shrinks from 9 to 7 by copying [0, 3) and [5, 9) into [0, 3) and [3, 7).
			final int _index0 = getQuestionIndex(index, 0);
			final int deletedItemSize = tiku.questions.length;
			final int questionSize = questionSize() - deletedItemSize;
			// The copy keeps the sheet's own entry type, plain or upload.
			AnswersCardResultModel[] newAnswer = Arrays.copyOf(mAnswer, questionSize);
			System.arraycopy(mAnswer, 0, newAnswer, 0, _index0);
			System.arraycopy(mAnswer, _index0 + deletedItemSize, newAnswer, _index0, questionSize - _index0);
			mAnswer = newAnswer;
		}

		final ExamModel cate = tikuModel.categories[_index[0]];
		// Removing a category's only item removes the whole category, so no category is left with
		// an empty tiku array.
		if (cate.tiku.length == 1) {
			ExamModel[] newModel = new ExamModel[tikuModel.categories.length - 1];
			System.arraycopy(tikuModel.categories, 0, newModel, 0, _index[0]);
			System.arraycopy(tikuModel.categories, _index[0] + 1, newModel, _index[0], newModel.length - _index[0]);
			tikuModel.categories = newModel;
		} else {
			TikuItemModel[] newModel = new TikuItemModel[cate.tiku.length - 1];
			System.arraycopy(cate.tiku, 0, newModel, 0, _index[1]);
			System.arraycopy(cate.tiku, _index[1] + 1, newModel, _index[1], newModel.length - _index[1]);
			cate.tiku = newModel;
		}

		initTikuModel();
	}

	/**
	 * 通过tiku位置,和 tiku列表内部位置 换算获取questionIndex
	 *
	 * @param tikuIndex     tiku位置
	 * @param questionIndex tiku列表内部位置
	 * @return questionIndex
	 */
	public int getQuestionIndex(int tikuIndex, int questionIndex) {

		// Adds the end of the previous item's range as an offset; with {3, 5, 9}, item 2 question
		// 1 is 5 + 1 = 6.
		if (tikuIndex == 0) {
			return questionIndex;
		} else {
			return indexhelper[tikuIndex - 1] + questionIndex;
		}
	}

	/**
	 * 获取下一个大项中的题目index
	 *
	 * @param curIndex 小于0时返回0
	 * @return 下一个大项的起始题目index
	 */
	public int getNextCategoryStartIndexInQuestions(int curIndex) {
		if (curIndex < 0) {
			return 0;
		}

		// Counts the tiku items in categories 0..curIndex, and the cumulative entry for the last
		// of them is the first question of the next category; with category sizes {2, 1} and table
		// {3, 5, 9}, curIndex 0 gives count 2 and returns 5.
		int count = 0;
		for (int i = 0; i < curIndex + 1; i++) {
			count += tikuModel.categories[i].tiku.length;
		}

		return indexhelper[count - 1];
	}

	/**
	 * 根据题目位置获取题目
	 *
	 * @param questionIndex 题目位置
	 * @return QuestionModel
	 */
	public QuestionModel getQuestion(int questionIndex) {
		final int[] fins = findIndexByQuestion(questionIndex);
		final TikuItemModel model = getTiku(fins[0]);

		return model == null ? null : model.questions[fins[1]];
	}

	/**
	 * 获取TikuItemModel
	 *
	 * @param tikuIndex tiku位置
	 * @return TikuItemModel
	 */
	public TikuItemModel getTiku(int tikuIndex) {
		final int[] index = tikuindexinCategory(tikuIndex);
		if (index[0] == -1) {
			return TikuItemModel.emptyTiKuItem();
		}

		return tikuModel.categories[index[0]].tiku[index[1]];
	}

	/**
	 * Returns the category holding the given tiku item, or a placeholder exam when the index is
	 * out of range.
	 */
	public ExamModel getCurrentCategory(int tikuIndex) {
		final int[] index = tikuindexinCategory(tikuIndex);
		if (index[0] == -1) {
			return ExamModel.emptyExamModel();
		}

		return tikuModel.categories[index[0]];
	}

	public int getTikuCount(int categoryIndex) {
		// -1, the not-found marker of tikuindexinCategory, counts as zero items.
		if (categoryIndex == -1) {
			return 0;
		} else {
			return tikuModel.categories[categoryIndex].tiku.length;
		}
	}

	/**
	 * 返回大项数量
	 *
	 * @return 大项数量
	 */
	public int getCategoryCount() {
		return tikuModel.categories.length;
	}

	/**
	 * 获取大项名称
	 *
	 * @param index 大项位置
	 * @return 大项名称
	 */
	public String getCategoryTitle(int index) {
		return tikuModel.categories[index].title;
	}

	public long getListenTime() {
		return listenTime;
	}

	public long getExamTime() {
		return examTime;
	}

	/**
	 * 获取答题卡内容, 首次调用时按题目初始化
	 *
	 * @return 答题卡内容
	 */
	public AnswersCardResultModel[] getAnswer() {
		// Built once, with one entry per question in global order recording qid, item index and
		// in-item position; later calls return the same array, which deleteItem may have shrunk or
		// getCorrectAnswer replaced.
		if (mAnswer == null) {
			mAnswer = new AnswersCardResultModel[questionSize()];
			int questionIndex = 0;
			for (int index = 0, n = mTikuAmount; index < n; index++) {
				final TikuItemModel m = getTiku(index);
				for (int i = 0, n2 = m.questions.length; i < n2; i++) {
					if (mAnswer[questionIndex] == null) {
						mAnswer[questionIndex] = new AnswersCardResultModel();
					}

					mAnswer[questionIndex].qid = m.questions[i].qid;
					mAnswer[questionIndex].tikuitem_index = index;
					mAnswer[questionIndex].question_index = i;
					questionIndex++;
				}
			}
		}
		return mAnswer;
	}

	public AnswersCardResultModel[] getCorrectAnswer() {
		// An upload-type sheet, detected from its first entry, is reused as is; otherwise a fresh
		// sheet replaces any plain one, and answers or durations held in the plain one are not
		// carried over.
		if (mAnswer != null && mAnswer[0] instanceof UploadAnswerResultModel) {
			return mAnswer;
		}

		mAnswer = new UploadAnswerResultModel[questionSize()];
		int questionIndex = 0;
		for (int index = 0, n = mTikuAmount; index < n; index++) {
			final TikuItemModel m = getTiku(index);
			for (int i = 0, n2 = m.questions.length; i < n2; i++) {
				if (mAnswer[questionIndex] == null) {
					mAnswer[questionIndex] = new UploadAnswerResultModel();
				}

				mAnswer[questionIndex].qid = m.questions[i].qid;
				mAnswer[questionIndex].tikuitem_index = index;
				mAnswer[questionIndex].question_index = i;

				questionIndex++;
			}
		}

		// Visits questions in the same category, item, question order as the loop above, so k
		// matches each entry's global index.
		int k = 0;
		for (ExamModel e : tikuModel.categories) {
			for (TikuItemModel elm2 : e.tiku) {

				for (QuestionModel elm : elm2.questions) {
					boolean userAnswer = false; // 用户有没有选中答案
					// Type 1 marks a correct option and -2 a chosen one; when several options are
					// correct, the last one wins.
					for (AnswersModel ans1 : elm.answers) {

						if (ans1.type == 1) { // 有正确答案
							((UploadAnswerResultModel) mAnswer[k]).correct_answer = ans1.id;
							((UploadAnswerResultModel) mAnswer[k]).result_type = "1";
						}
						if (ans1.type == -2) {
							//用户答案包含 该答案
							((UploadAnswerResultModel) mAnswer[k]).answer = ans1.id;
							userAnswer = true;
						}
					}
					// A chosen option overrides the "1" from a correct option with "-1"; with
					// neither, result_type stays null.
					if (userAnswer) ((UploadAnswerResultModel) mAnswer[k]).result_type = "-1";
					k++;
				}

			}
		}

		return mAnswer;
	}
}
