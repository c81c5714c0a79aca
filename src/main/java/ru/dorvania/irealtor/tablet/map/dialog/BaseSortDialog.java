package ru.dorvania.irealtor.tablet.map.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.main.fragments.MapMethods;

/**
 * диалоговое окно сортировки объявлений
 */
public abstract class BaseSortDialog extends DialogFragment {

    public static final String TAG = "SORT_DIALOG";

    protected final String START_SORT_INSTANCE = "ru.dorvania.irealter.tablet.start_sort";

    /**
     * тип сортировки "избранное"
     */
    public static final int FAVOURITE_SORT = 0;

    /**
     * тип сортировки "поиск по карте"
     */
    public static final int FOUNDED_SORT = 1;

    /**
     * текущий обрабатываемый класс
     */
    protected MapMethods mapMethods = null;

    /**
     * текущая отмеченная сортировка
     */
    protected int currentCheckedSort = 0;

    /**
     * позиция отмеченной сортировки из списка
     */
    protected int startCheckedSort;

    /**
     * слушатель выбора сортировки из диалогового окна
     */
    protected OnSortSelectedListener onSortSelectedListener;

    /**
     * данные сортировки
     */
    protected List<ClassfiedSort> sortData;

    /**
     * слушатель событий нажатий кнопок диалогового окна
     */
    private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        // With single-choice items, a click on a list item passes its position (0 and up) as
        // which, while buttons pass negative constants. That is why the default branch records the
        // selection.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_NEGATIVE:
                    getDialog().dismiss();
                    break;
                case Dialog.BUTTON_POSITIVE:
                    // onSelect fires only if the choice differs from the one the dialog opened
                    // with. Pressing OK without a change just closes the dialog.
                    if (startCheckedSort != currentCheckedSort) {
                        onSelect();
                    }
                    getDialog().dismiss();
                    break;
                default:
                    currentCheckedSort = which;
                    break;
            }
        }
    };

    ;

    /**
     * получение самого себя, в зависимости от типа сортировки
     *
     * @param dialogType - тип диалогового окна, сортировка избранного или отсортировка базы
     * @return нужный тип диалогового окна сортировки
     */
    public static BaseSortDialog getSortDialog(int dialogType, int currentSort) {
        // Any type other than FAVOURITE_SORT or FOUNDED_SORT returns null.
        if (dialogType == FAVOURITE_SORT)
            return FavouriteSortDialog.getInstance(currentSort);
        else if (dialogType == FOUNDED_SORT)
            return MapSortDialog.getInstance(currentSort);
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sort data is built in onCreate, so it is ready before onCreateDialog turns it into an
        // array.
        sortData = getSort();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the starting selection is saved. currentCheckedSort is expected to be restored by
        // the subclass in initData.
        outState.putInt(START_SORT_INSTANCE, startCheckedSort);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // initData must set currentCheckedSort before it is used as the initial checked item. The
        // value must be a valid index into sorts.
        initData(savedInstanceState);
        //create array based on collection
        String[] sorts = new String[sortData.size()];
        for (int i = 0; i < sortData.size(); i++)
            sorts[i] = sortData.get(i).toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_sort_title)
                .setSingleChoiceItems(sorts, currentCheckedSort, buttonListener)
                .setPositiveButton(android.R.string.ok, buttonListener)
                .setNegativeButton(android.R.string.cancel, buttonListener);
        return builder.create();
    }

    /**
     * получить данные сортировки
     *
     * @return коллекция данных сортировки
     */
    protected abstract List<ClassfiedSort> getSort();

    /**
     * действие при выборе пользователем элемента сортировки
     */
    protected abstract void onSelect();

    /**
     * инициализация текущих переменных и т.п.
     *
     * @param savedInstanceState
     */
    protected abstract void initData(Bundle savedInstanceState);

    public void setOnSortSelectedListener(OnSortSelectedListener listener) {
        onSortSelectedListener = listener;
    }

    /**
     * установить текущий обрабатываемый класс
     *
     * @param mapMethods текущий обрабатываемый класс
     */
    public void setMapMethods(MapMethods mapMethods) {
        this.mapMethods = mapMethods;
    }

    /**
     * слушатель выбора сортировки из диалогового окна
     */
    public interface OnSortSelectedListener {
        /**
         * событие успешного выбора сортировки
         */
        public boolean onSortSelected(ClassfiedSort sort);
    }

}
