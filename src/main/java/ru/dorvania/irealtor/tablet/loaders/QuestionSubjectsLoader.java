/*
 * Fetches the question subjects from the server in a single request on a loader thread and returns
 * the response wrapper unchanged, errors included.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.QuestionSubjects;

public class QuestionSubjectsLoader extends SimpleLoader<QuestionSubjects> {
	public static final int ID = 6435624;

	public QuestionSubjectsLoader(Context context) {
		super(context);
	}

	@Override
	public BaseResponse<QuestionSubjects> loadInBackground() {
		ApiMethods api = new ApiMethods(getContext());
		return api.getQuestionSubjects();
	}
}
