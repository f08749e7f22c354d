/*
 * Stores and restores import preprocessing settings per domain in one private SharedPreferences
 * file. Each setting's key is prefixed with the domain flag. saveConfig writes a PreprocessConfig
 * as flat values. loadConfig rebuilds one, turning the stored supplier and class IDs back into
 * objects by searching the lists the caller supplies. clearConfig removes the same nine keys that
 * saveConfig writes.
 */
package com.galnotra.module_server_excel_parse;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.common.model.Supplier;
import com.galnotra.module_server_excel_parse.model.GetClassSuccess;
import com.galnotra.module_server_excel_parse.model.PreprocessConfig;
import com.galnotra.module_server_excel_parse.view.SalesInputBottomSheet;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 负责按域名存储/读取配置（供应商、商品分类及其他预处理参数）
 * 采用 SharedPreferences 存储，Key 统一添加域名前缀，避免多域名冲突
 */
public class DomainPreferenceManager {
    
    private static final String PREFS_NAME = "domain_configs";
    /**
     * All domains share this one file; only the key prefix from buildKey keeps their values apart.
     */
    private final SharedPreferences sharedPreferences;
    
    public DomainPreferenceManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * 保存指定域名的配置
     */
    public void saveConfig(String domainFlag, PreprocessConfig config) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        
        // Supplier and class IDs are written only when they are set. When they are null, any ID
        // saved earlier for this domain stays in place rather than being removed.
        if (config.getSelectedSupplier() != null) {
            editor.putString(buildKey(domainFlag, "supplier_id"), config.getSelectedSupplier().getEmpresaID());
        }
        if (config.getSelectedClass() != null) {
            editor.putString(buildKey(domainFlag, "class_id"), config.getSelectedClass().getClaseid());
        }
        // The product type is stored as its int value. The number ending is stored as its
        // description string and is read back through fromDescription.
        editor.putInt(buildKey(domainFlag, "pro_type"), config.getSelectProType().getValue());
        editor.putString(buildKey(domainFlag, "sales_ratio"), config.getSalesRatio());
        editor.putString(buildKey(domainFlag, "num_ending"), config.getNumEndingRound().getDescription());
        editor.putBoolean(buildKey(domainFlag, "sync_flag"), config.isSyncAllProductInfoFlag());
        editor.putBoolean(buildKey(domainFlag, "use_recommend_flag"), config.isUseRecommendPriceFlag());
        editor.putBoolean(buildKey(domainFlag, "auto_translate_flag"), config.isAutoTranslateFlag());
        editor.putBoolean(buildKey(domainFlag, "save_image_flag"), config.isSaveImageFlag());
        
        // apply() writes every edit in one batch, asynchronously, without blocking the caller.
        editor.apply();
    }
    
    /**
     * 加载指定域名的配置
     */
    public PreprocessConfig loadConfig(String domainFlag, 
                                       List<Supplier> allSuppliers,
                                       List<GetClassSuccess.DataBean> allCategories) {
        PreprocessConfig config = new PreprocessConfig();
        
        // 加载供应商
        Optional.ofNullable(sharedPreferences.getString(buildKey(domainFlag, "supplier_id"), null))
                .flatMap(supplierId -> findSupplierById(allSuppliers, supplierId))
                .ifPresent(config::setSelectedSupplier);
        
        // 加载商品分类
        Optional.ofNullable(sharedPreferences.getString(buildKey(domainFlag, "class_id"), null))
                .flatMap(classId -> findCategoryById(allCategories, classId))
                .ifPresent(config::setSelectedClass);
        
        // 加载其他参数
        config.setSelectProType(SalesInputBottomSheet.ProType.fromValue(sharedPreferences.getInt(buildKey(domainFlag, "pro_type"), SalesInputBottomSheet.ProType.CODE_ONLY.getValue())));
        // Defaults used when a key has never been saved: product type CODE_ONLY, ratio "1.00",
        // number ending OPTION_NINE, and false for all four flags.
        config.setSalesRatio(sharedPreferences.getString(buildKey(domainFlag, "sales_ratio"), "1.00"));
        config.setNumEndingRound(SalesInputBottomSheet.NumEndingRound.fromDescription(sharedPreferences.getString(buildKey(domainFlag, "num_ending"), SalesInputBottomSheet.NumEndingRound.OPTION_NINE.getDescription())));
        config.setSyncAllProductInfoFlag(sharedPreferences.getBoolean(buildKey(domainFlag, "sync_flag"), false));
        config.setUseRecommendPriceFlag(sharedPreferences.getBoolean(buildKey(domainFlag, "use_recommend_flag"), false));
        config.setAutoTranslateFlag(sharedPreferences.getBoolean(buildKey(domainFlag, "auto_translate_flag"), false));
        config.setSaveImageFlag(sharedPreferences.getBoolean(buildKey(domainFlag, "save_image_flag"), false));
        
        return config;
    }
    
    /**
     * 获取指定域名的销售比例
     */
    public String getSalesRatio(String domainFlag) {
        // Uses the same key and the same "1.00" default as loadConfig, so both report the same
        // ratio for a domain.
        return sharedPreferences.getString(buildKey(domainFlag, "sales_ratio"), "1.00");
    }
    
    /**
     * 清除指定域名的所有配置
     */
    public void clearConfig(String domainFlag) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // These nine suffixes match exactly the keys saveConfig writes.
        String[] keys = {"supplier_id", "class_id", "pro_type", "sales_ratio", "num_ending", "sync_flag", "use_recommend_flag", "auto_translate_flag", "save_image_flag"};
        for (String key : keys) {
            editor.remove(buildKey(domainFlag, key));
        }
        editor.apply();
    }
    
    /**
     * 构建存储Key（格式：{domainFlag}_{key}）
     */
    private String buildKey(String domainFlag, String key) {
        // For example, domain "shopA" with key "supplier_id" gives "shopA_supplier_id". A null
        // domain flag becomes the text "null" through string concatenation.
        return domainFlag + "_" + key;
    }
    
    /**
     * 根据ID查找供应商
     */
    private Optional<Supplier> findSupplierById(List<Supplier> allSuppliers, String supplierId) {
        if (supplierId == null || allSuppliers == null) {
            return Optional.empty();
        }
        // Returns the first supplier in list order whose empresaID equals the stored ID.
        return allSuppliers.stream()
                .filter(supplier -> supplierId.equals(supplier.getEmpresaID()))
                .findFirst();
    }
    
    /**
     * 根据ID查找商品分类
     */
    private Optional<GetClassSuccess.DataBean> findCategoryById(List<GetClassSuccess.DataBean> allCategories, String classId) {
        if (classId == null || allCategories == null) {
            return Optional.empty();
        }
        // 使用Collectors.toMap将List转换为Map，key为category ID，value为category对象
        return Optional.ofNullable(allCategories.stream()
                .collect(Collectors.toMap(
                        GetClassSuccess.DataBean::getClaseid,  // keyMapper: 分类ID
                        bean -> bean  // valueMapper: 分类对象本身
                ))
                .get(classId));  // 从Map中根据key获取value
    }
}
