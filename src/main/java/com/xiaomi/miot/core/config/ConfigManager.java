/*
 * Keeps an in-memory table of product entries keyed by model string, exposed as a process-wide
 * singleton. init must run once before get; calling init a second time, or get before init, throws
 * IllegalStateException. The constructor seeds the table with one reserved watch entry. Lookups by
 * model read the map directly, while lookups by product id scan every value.
 */
package com.xiaomi.miot.core.config;

import android.content.Context;

import androidx.annotation.NonNull;

import com.xiaomi.miot.core.config.model.ProductModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备参数、配网等相关配置的管理
 */
public class ConfigManager {
    private static ConfigManager sInstance;

    /**
     * Keyed by Product.model, so a later put with the same model replaces the earlier entry.
     */
    private Map<String, ProductModel.Product> mProductMap;

    private ConfigManager(Context application) {
        mProductMap = new HashMap<>();

        // 设置预设的兜底设备
        initReservedProducts();
    }

    public static synchronized ConfigManager get() {
        if (sInstance == null) {
            throw new IllegalStateException("bridge has not initialized");
        }

        return sInstance;
    }

    public static synchronized void init(@NonNull Context application) {
        if (sInstance != null) {
            throw new IllegalStateException("bridge singleton instance already exists");
        }

        sInstance = new ConfigManager(application);
    }

    /**
     * 预设的兜底设备
     */
    private void initReservedProducts() {
        final ProductModel.Product smartWatchReservedProduct = new ProductModel.Product();
        smartWatchReservedProduct.model = "midr.watch.ds";
        smartWatchReservedProduct.pd_id = 1289;
        smartWatchReservedProduct.bt_bind_style = 0;
        mProductMap.put(smartWatchReservedProduct.model, smartWatchReservedProduct);
    }

    private void loadProductsFromAsset(Context application) {

    }

    public String getModelByProductId(int productId) {
        // Ids of zero or below return null without scanning. When several entries share an id,
        // which one is returned depends on HashMap iteration order.
        if (productId > 0) {
            for (ProductModel.Product product : mProductMap.values()) {
                if (productId == product.pd_id) {
                    return product.model;
                }
            }
        }

        return null;
    }

    public ProductModel.Product getProductByModel(String model) {
        return mProductMap.get(model);
    }

    public ProductModel.Product getProductByProductId(int productId) {
        if (productId > 0) {
            for (ProductModel.Product product : mProductMap.values()) {
                if (productId == product.pd_id) {
                    return product;
                }
            }
        }

        return null;
    }
}
