/*
 * Carries a QR hash and a URL, exposed only through getters.
 */
package woocommerce.customers.Classes;

public class QrCode {

    private String qr_hash;
    private String url;

    public String getUrl() {
        return url;
    }

    public String getQr_hash() {
        return qr_hash;
    }
}
