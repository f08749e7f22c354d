package com.galnotra.changepriceandprint3.common.data;

/**
 * Reply of {@code POST /articulo/scan} as the older screens name it: the same bean as
 * {@link com.galnotra.common.model.GetPriceSuccess} (its DataBean is this class's DataBean).
 */
public class GetPriceSuccess extends com.galnotra.common.model.GetPriceSuccess {
}
