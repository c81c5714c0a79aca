package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperties;

/**
 * Загрузчик параметров расширенного поиска
 */
public class AdvancedSearchParamsLoader extends SimpleLoader<SearchProperties> {
    /** Уникальный ID */
    public static final int ID = 63424563;

    private static final String ARGS_REALTY_DEAL_TYPE = "REALTY_DEAL_TYPE";
    private static final String ARGS_REALTY_TYPE = "REALTY_TYPE";
    private static final String ARGS_REGION_ID = "REGION_ID";
    private static final String ARGS_MODE = "MODE";

    private final int realtyDealType;
    private final int realtyType;
    private final int regionID;
    private final int mode;

    /**
     * Reads the four values written by getArgs; a key missing from the bundle reads as 0.
     */
    public AdvancedSearchParamsLoader(Bundle args, Context context) {
        super(context);
        realtyDealType = args.getInt(ARGS_REALTY_DEAL_TYPE);
        realtyType = args.getInt(ARGS_REALTY_TYPE);
        regionID = args.getInt(ARGS_REGION_ID);
        mode = args.getInt(ARGS_MODE);
    }

    @Override
    public BaseResponse<SearchProperties> loadInBackground() {
        ApiMethods api = new ApiMethods(getContext());
        BaseResponse<SearchProperties> result;

        // повторяем запрос раз в секунду, пока не придет успешный ответ
        do {
            // Each attempt is a new request with the same four arguments, so a failing server
            // keeps this background thread busy with no attempt limit until the load is cancelled.
            result = api.getAdvancedParams(realtyDealType, realtyType, regionID, mode);

            // A null result and a result carrying an exception are both treated as failure and
            // retried after a one second pause.
            if (result == null || result.getException() != null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while ((result == null || result.getException() != null) && !isLoadInBackgroundCanceled());

        // Reached with a non-null result that has no exception, unless the load was cancelled.
        return result;
    }

    /**
     * Keys must match the constructor's reads; all four values travel as ints.
     */
    public static Bundle getArgs(int realtyDealType, int realtyType, int regionID, int mode) {
        Bundle args = new Bundle();
        args.putInt(ARGS_REALTY_DEAL_TYPE, realtyDealType);
        args.putInt(ARGS_REALTY_TYPE, realtyType);
        args.putInt(ARGS_REGION_ID, regionID);
        args.putInt(ARGS_MODE, mode);
        return args;
    }
}
