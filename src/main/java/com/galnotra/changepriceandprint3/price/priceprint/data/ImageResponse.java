package com.galnotra.changepriceandprint3.price.priceprint.data;

/**
 * Reply of {@code GET /articulo/image/{articuloid}}: code "200" with the article's picture in Base64.
 */
public class ImageResponse {
    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String imageBase64;

        public String getImageBase64() {
            return imageBase64;
        }
    }
}
