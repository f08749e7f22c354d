/*
 * Holds the choices made before an Excel import is pre-processed: supplier, product class, how
 * products are matched, sales ratio, how a computed price should end, and four on/off flags. It is
 * a plain holder. No setter checks its value, and each getter returns the field exactly as it was
 * last set. Object fields stay null and the flags stay false until they are set, so a reader must
 * allow for choices that were never made.
 */
package com.galnotra.module_server_excel_parse.model;

import com.galnotra.common.model.Supplier;
import com.galnotra.module_server_excel_parse.view.SalesInputBottomSheet;

/**
 * The pre-processing choices of an Excel import: supplier, product class, product-type mode, sales ratio,
 * price-ending rounding and four flags.
 */
public class PreprocessConfig {
    private Supplier selectedSupplier;
    /**
     * The class as the server listed it. Only its claseid is readable here.
     */
    private GetClassSuccess.DataBean selectedClass;
    /**
     * Is null until set. When it is read back from its stored int, an unknown value becomes
     * CODE_ONLY.
     */
    private SalesInputBottomSheet.ProType selectProType;
    /**
     * Kept as the text that was entered. It is not parsed or checked as a number here.
     */
    private String salesRatio;
    /**
     * Is null until set. When it is read back from its stored description, an unknown one becomes
     * OPTION_NINE.
     */
    private SalesInputBottomSheet.NumEndingRound numEndingRound;
    private boolean syncAllProductInfoFlag;
    private boolean useRecommendPriceFlag;
    private boolean autoTranslateFlag;
    private boolean saveImageFlag;

    public Supplier getSelectedSupplier() {
        return selectedSupplier;
    }

    public void setSelectedSupplier(Supplier selectedSupplier) {
        this.selectedSupplier = selectedSupplier;
    }

    public GetClassSuccess.DataBean getSelectedClass() {
        return selectedClass;
    }

    public void setSelectedClass(GetClassSuccess.DataBean selectedClass) {
        this.selectedClass = selectedClass;
    }

    public SalesInputBottomSheet.ProType getSelectProType() {
        return selectProType;
    }

    public void setSelectProType(SalesInputBottomSheet.ProType selectProType) {
        this.selectProType = selectProType;
    }

    public String getSalesRatio() {
        return salesRatio;
    }

    public void setSalesRatio(String salesRatio) {
        this.salesRatio = salesRatio;
    }

    public SalesInputBottomSheet.NumEndingRound getNumEndingRound() {
        return numEndingRound;
    }

    public void setNumEndingRound(SalesInputBottomSheet.NumEndingRound numEndingRound) {
        this.numEndingRound = numEndingRound;
    }

    public boolean isSyncAllProductInfoFlag() {
        return syncAllProductInfoFlag;
    }

    public void setSyncAllProductInfoFlag(boolean syncAllProductInfoFlag) {
        this.syncAllProductInfoFlag = syncAllProductInfoFlag;
    }

    public boolean isUseRecommendPriceFlag() {
        return useRecommendPriceFlag;
    }

    public void setUseRecommendPriceFlag(boolean useRecommendPriceFlag) {
        this.useRecommendPriceFlag = useRecommendPriceFlag;
    }

    public boolean isAutoTranslateFlag() {
        return autoTranslateFlag;
    }

    public void setAutoTranslateFlag(boolean autoTranslateFlag) {
        this.autoTranslateFlag = autoTranslateFlag;
    }

    public boolean isSaveImageFlag() {
        return saveImageFlag;
    }

    public void setSaveImageFlag(boolean saveImageFlag) {
        this.saveImageFlag = saveImageFlag;
    }
}
