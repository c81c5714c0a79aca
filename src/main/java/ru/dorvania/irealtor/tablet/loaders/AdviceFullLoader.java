/*
 * Fetches the full version of one advertisement. The advice passed to the constructor supplies
 * only its ID, and loadInBackground requests that ID from ApiMethods and returns the server
 * response unchanged, errors included.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.Advice;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;

/**
 * Загрузчик полной информации об объявлении
 */
public class AdviceFullLoader extends SimpleLoader<Advice> {
    /** Уникальный ID */
    public static final int ID = 1256;

    /** ключ в {@link android.os.Bundle} для объявления, которое нужно обновить */
    public static final String ARGS_ADVICE_TO_UPDATE = "ADVICE_TO_UPDATE";

    private final Advice adviceToUpdate;

    public AdviceFullLoader(Advice advice, Context context) {
        super(context);
        adviceToUpdate = advice;
    }

    @Override
    public BaseResponse<Advice> loadInBackground() {
        // The stored advice must be non-null, because its ID is read here, and a new ApiMethods is
        // built on every load.
        BaseResponse<Advice> adviceResponse = new ApiMethods(getContext()).getAdvice(adviceToUpdate.getId());
        return adviceResponse;
    }
}
