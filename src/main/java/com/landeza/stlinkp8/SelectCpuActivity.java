/*
 * Lets the user pick an STM8 series and then a model within it, and returns the chosen model's id
 * to the caller. Choosing a series rebuilds the shared model list and restores the model last
 * picked in that series. Choosing a model updates mCurrentModel and the info text. init must run
 * after the views are looked up. It preselects the series and model of the id passed in through
 * EXTRA_MODEL_ID. Apply returns the current model's id, and Cancel returns no data.
 */
package com.landeza.stlinkp8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectCpuActivity extends Activity {

    /**
     * The same key reads the incoming model id used for preselection and carries the chosen id
     * back in the result.
     */
    public static final String EXTRA_MODEL_ID = "modelId";


    private Spinner mSpSeries;
    private Spinner mSpModel;

    private TextView mTvHeader;
    private TextView mTvModelInfoHeader;
    private TextView mTvModelInfo;

    private Button mBtApply;
    private Button mBtCancel;

    private CStm8ModelFactory mModelFactory;

    private ArrayList<String> mModelList;
    private ArrayAdapter<String> mModelAdapter;

    /**
     * -1 means no series yet, so the first setSeries call always passes its change check and fills
     * the model list.
     */
    private int mCurrentSeriesIndex = -1;
    private int mCurrentModelIndex = -1;
    private CStm8ModelFactory.CModel mCurrentModel = null;

    //Чтобы при выборе серии выбиралась последняя выбранная модель,
    //хранится массив индексов выбранных моделей для каждой серии.
    private int[] mModelIndexInSeries;



    // - - -
    // Формирует вывод информации о выбранной модели.
    // - - -
    private void fillInfo()
    {
        // Stays empty when no model is selected, which clears the info area.
        String s = "";
        if (mCurrentModel != null) {
            CStm8ModelFactory.CModelParams modelParams = mCurrentModel.getModelParams();
            // Sizes are shifted right by 10 to turn bytes into KBytes, truncating: 16384 gives 16,
            // 1536 gives 1. The EEPROM size is shown in bytes unshifted.
            s = String.format(
                    "Model: %s\n" +
                    "Flash size: %d KBytes\n" +
                    "RAM size: %d KBytes\n" +
                    "Eeprom size: %d Bytes\n",
                    mCurrentModel.getName(),
                    modelParams.flashSize >> 10,
                    modelParams.RamSize >> 10,
                    modelParams.EepromSize
            );
        }
        mTvModelInfo.setText(s);
    }


    // - - -
    // Устанавливает текущую серию. В том числе заполняет список моделей в Spinner Model.
    // - - -
    private void setSeries(int newSeriesIndex, boolean bSelectLastModel)
    {
        // Reselecting the current series does nothing, so the model list and its selection are
        // left untouched.
        if (newSeriesIndex != mCurrentSeriesIndex) {
            mCurrentSeriesIndex = newSeriesIndex;

            // The list is refilled in place because mModelAdapter wraps this same ArrayList. The
            // adapter is then notified so the spinner shows the new items.
            mModelFactory.fillModelList(mCurrentSeriesIndex, mModelList);
            mModelAdapter.notifyDataSetChanged();

            if (bSelectLastModel) {

                //Выбор последней выбранной модели для новой серии.
                int newModelIndex = mModelIndexInSeries[mCurrentSeriesIndex];
                // setModel is called directly so mCurrentModel and the info text update at once.
                // If the spinner listener also fires, it calls setModel with the same index and
                // changes nothing further.
                mSpModel.setSelection(newModelIndex);
                setModel(newModelIndex);

            }
        }
    }

    /**
     * Requires mCurrentSeriesIndex to be a valid series. It also records the index as the one to
     * restore when this series is chosen again.
     */
    private void setModel(int newModelIndex)
    {
        mCurrentModelIndex = newModelIndex;
        mCurrentModel = mModelFactory.getModelByIndex(mCurrentSeriesIndex, mCurrentModelIndex);
        mModelIndexInSeries[mCurrentSeriesIndex] = mCurrentModelIndex;

        fillInfo();
    }


    // - - -
    // Инициализация списков серии и моделей.
    // Установка обработчиков событий выбора значений в списках.
    // - - -
    private void init()
    {
        mModelFactory = CStm8ModelFactory.getInstance();

        // One remembered model index per series, all starting at the first model.
        mModelIndexInSeries = new int[mModelFactory.getSeriesCount()];
        for (int i = 0; i < mModelIndexInSeries.length; i++) {
            mModelIndexInSeries[i] = 0;
        }

        //Создание списка серий.
        ArrayList<String> seriesList = new ArrayList<String>();
        mModelFactory.fillSeriesList(seriesList);

        ArrayAdapter<String> seriesListAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                seriesList
        );
        seriesListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpSeries.setAdapter(seriesListAdapter);

        mSpSeries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds the model list for the chosen series and reselects that series'
                // remembered model.
                setSeries(position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        //Создание списка моделей.
        mModelList = new ArrayList<String>();
        mModelAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                mModelList
        );
        mModelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpModel.setAdapter(mModelAdapter);

        mSpModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fires for user picks and for the programmatic setSelection in setSeries.
                setModel(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //Установка последнего выбранного устройства.
        Intent intent = getIntent();
        int modelId = intent.getIntExtra(EXTRA_MODEL_ID, CStm8ModelFactory.MODEL_UNKNOWN);
        int series = 0;
        // An unknown or missing id, or one getModelById does not find, leaves series 0 with its
        // first model.
        if (modelId != CStm8ModelFactory.MODEL_UNKNOWN) {
            CStm8ModelFactory.CModel model = mModelFactory.getModelById(modelId);
            if (model != null) {
                series = model.seriesIndex;
                // Presetting the remembered index makes the later setSeries pick this model. For
                // example, a model with seriesIndex 2 and modelIndex 5 sets slot 2 to 5. The
                // series spinner is then set to 2, and setSeries(2, true) selects model 5.
                mModelIndexInSeries[series] = model.modelIndex;
            }
        }
        // setSeries is not called here; it runs from the series spinner's selection listener.
        mSpSeries.setSelection(series);
    }


    // - - -
    // Завершение работы активити с установкой результата:
    // производится установка выбранного устройства.
    // - - -
    private void apply()
    {
        Intent intentResult = new Intent();
        int modelId = CStm8ModelFactory.MODEL_UNKNOWN; //Если ничего не выбрано, то Id == 0
        if (mCurrentModel != null) {
            modelId = mCurrentModel.getId();
        }
        intentResult.putExtra(EXTRA_MODEL_ID, modelId);
        setResult(RESULT_OK, intentResult);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cpu);

        mSpSeries = (Spinner)findViewById(R.id.spSeries);
        mSpModel = (Spinner)findViewById(R.id.spModel);

        mTvHeader = (TextView)findViewById(R.id.tvHeader);
        mTvModelInfoHeader = (TextView)findViewById(R.id.tvModelInfoHeader);
        mTvModelInfo = (TextView)findViewById(R.id.tvModelInfo);

        mBtApply = (Button)findViewById(R.id.btApply);
        mBtCancel = (Button)findViewById(R.id.btCancel);

        mBtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });

        mBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Runs last because init uses the spinners and mTvModelInfo found above.
        init();
    }
}
