package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.Advice;
import ru.dorvania.irealtor.tablet.entity.Advices;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;

/**
 * Загрузчик списка объявлений
 */
public class AdvicesLoader extends SimpleLoader<Advices> {
    /** Уникальный ID для обновления списка */
    public static final int REFRESH_ID = 0;

    /** Уникальный ID для загрузки одной страницы списка */
    public static final int UPDATE_ID = 1;

    /** ключ в {@link Bundle}, содержащий номер страницы списка {@link Advices}, на которой начинать обновлять данные.
     * По умолчанию=0 (первая страница) */
    public static final String ARGS_PAGE_NUMBER = "PAGE_NUMBER";

    /** ключ в {@link Bundle}, содержащий размер страницы списка {@link Advices} */
    public static final String ARGS_PAGE_SIZE = "PAGE_SIZE";

    /** ключ в {@link Bundle}, содержащий объявление, до которого нужно обновить список */
    public static final String ARGS_ADVICE_TO_FIND = "ADVICE_TO_FIND";

    /** номер страницы списка {@link Advices}, на которой начинать обновлять данные*/
    private int pageNumber;

    /** размер страницы списка {@link Advices} */
    private final int pageSize;

    private final Advice adviceToUpdate;


    /**
     * Page number defaults to 0 and page size to 25 when absent; the advice to find may be null.
     */
    public AdvicesLoader(Context context, Bundle args) {
        super(context);
        pageNumber = args.getInt(ARGS_PAGE_NUMBER, 0);
        pageSize = args.getInt(ARGS_PAGE_SIZE, 25);
        adviceToUpdate = args.getParcelable(ARGS_ADVICE_TO_FIND);
    }

    @Override
    public BaseResponse<Advices> loadInBackground() {
        ApiMethods api = new ApiMethods(getContext());
        BaseResponse<Advices> list = null;

        // Single-page path: the update loader, or a refresh with no target advice.
        if (getId() == UPDATE_ID || (getId() == REFRESH_ID && adviceToUpdate == null)) {
            list = api.getAdvices(this.pageNumber, this.pageSize);

            // Page number is recorded only on success, so data is assumed non-null whenever no
            // exception is set.
            if (list.getException() == null) {
                list.getData().setCurrentPage(pageNumber);
            }
            return list;
        } else if (getId() == REFRESH_ID) {
            BaseResponse<Advices> partOfAdvices;
            Advices cash = null;
            Advice lastItem;

//          Страницы грузятся до тех пор, пока не придет страница, в которой будет объявление, которое надо обновить
            do {
//              грузим по странице
                partOfAdvices = api.getAdvices(this.pageNumber, this.pageSize);

                // The first failing page aborts the whole refresh, and pages merged so far are
                // dropped.
                if (partOfAdvices.getException() != null) {
                    return partOfAdvices;
                }

                int pageItemsCount = partOfAdvices.getData().getItemsCount();

                if (cash == null) {
                    cash = partOfAdvices.getData();
                } else if (pageItemsCount > 0) {
                    cash.update(partOfAdvices.getData());
                }

                // An empty merged list gives index -1 here.
                lastItem = cash.getItem(cash.getItemsCount() - 1);

                if ((lastItem != null
                        && lastItem.getDate() <= adviceToUpdate.getDate())
                        || pageItemsCount == 0) {
                    list = new BaseResponse<>(cash);
//                  устанавливаем текущую страницу
                    list.getData().setCurrentPage(this.pageNumber);
                    return list;
                }

                this.pageNumber += 1;
            } while (true);
        }

        // Reached only for ids other than REFRESH_ID and UPDATE_ID.
        return null;
    }

    /**
     * Bundle для обновления данных начиная с конкретной страницы
     * @param pageNumber - Номер страницы загрузки данных
     * @param pageSize - Размер страницы загрузки данных
     * @param advice - Объявление, до которого нужно обновить список
     * @return Bundle для старта {@link AdvicesLoader}
     */
    public static Bundle getArgsForRefresh(int pageNumber, int pageSize, Advice advice) {
        Bundle args = new Bundle();
        args.putInt(ARGS_PAGE_NUMBER, pageNumber);
        args.putInt(ARGS_PAGE_SIZE, pageSize);
        args.putParcelable(ARGS_ADVICE_TO_FIND, advice);

        return args;
    }

    public Advice getAdviceToUpdate() {
        return adviceToUpdate;
    }
}
