/*
 * Fetches one company's details. The constructor takes the company ID directly, and
 * loadInBackground requests it through ApiMethods and returns the response unchanged.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.Company;

/**
 * Загрузчик информации о компании
 */
public class CompanyLoader extends SimpleLoader<Company> {
    /** Уникальный ID */
    public static final int ID = 753262;

    /** ключ в {@link Bundle}, содержащий id компании */
    public static final String ARGS_COMPANY_ID = "COMPANY_ID";

    private final int companyID;

    public CompanyLoader(int companyID, Context context) {
        super(context);
        this.companyID = companyID;
    }

    @Override
    public BaseResponse<Company> loadInBackground() {
        // A new ApiMethods bound to the loader's context is created on every load.
        return new ApiMethods(getContext()).getCompanyByID(companyID);
    }

    /**
     * Wraps the company ID in a Bundle under ARGS_COMPANY_ID.
     */
    public static Bundle getArgs(int companyID) {
        Bundle args = new Bundle();
        args.putInt(ARGS_COMPANY_ID, companyID);

        return args;
    }
}
