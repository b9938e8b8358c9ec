/*
 * Builds a payment body field by field through its setters. Gson writes each field under its name
 * as written, such as param_id or pay_u, and with the Gson built in RestClient, which doesn't
 * serialize nulls, any field still null is left out. A caller therefore sets only the fields and
 * the provider block its payment needs, and the rest never reach the body.
 */
package io.braneren.bepretty_clientes.models.requestBuilders;

/**
 * The body of a payment: what it pays (model_payment and param_id), how (method) and the
 * provider's data.
 */
public class PaymentRequest {

    private String param_id;
    private String model_payment;
    private String method;
    private String cc_token;
    private String nonce;
    /**
     * A Boolean wrapper rather than boolean, so an unset value stays null and is omitted instead
     * of being sent as false.
     */
    private Boolean store_card;
    private String masked_number;
    private String card_type;
    /**
     * Sent as a nested object under mercado_pago when set; left null, the key is absent.
     */
    private MercadoPagoData mercado_pago;
    /**
     * Sent as a nested object under pay_u when set; left null, the key is absent.
     */
    private PayUData pay_u;

    public String getParam_id() { return param_id; }
    public void setParam_id(String param_id) { this.param_id = param_id; }
    public String getModel_payment() { return model_payment; }
    public void setModel_payment(String model_payment) { this.model_payment = model_payment; }
    public String getMethod() { return method; }
    public void setMethod(String method) { this.method = method; }
    public String getCc_token() { return cc_token; }
    public void setCc_token(String cc_token) { this.cc_token = cc_token; }
    public String getNonce() { return nonce; }
    public void setNonce(String nonce) { this.nonce = nonce; }
    public Boolean getStore_card() { return store_card; }
    public void setStore_card(Boolean store_card) { this.store_card = store_card; }
    public String getMasked_number() { return masked_number; }
    public void setMasked_number(String masked_number) { this.masked_number = masked_number; }
    public String getCard_type() { return card_type; }
    public void setCard_type(String card_type) { this.card_type = card_type; }
    public MercadoPagoData getMercado_pago() { return mercado_pago; }
    public void setMercado_pago(MercadoPagoData mercado_pago) { this.mercado_pago = mercado_pago; }
    public PayUData getPay_u() { return pay_u; }
    public void setPay_u(PayUData pay_u) { this.pay_u = pay_u; }

    /**
     * Written as {"instalments": ..., "card_type": ..., "issuer_id": ..., "card": {...}}, each key
     * only when its value is set; instalments uses the key exactly as spelled here.
     */
    public static class MercadoPagoData {
        private Integer instalments;
        private String card_type;
        private String issuer_id;
        private Card card;

        public Integer getInstalments() { return instalments; }
        public void setInstalments(Integer instalments) { this.instalments = instalments; }
        public String getCard_type() { return card_type; }
        public void setCard_type(String card_type) { this.card_type = card_type; }
        public String getIssuer_id() { return issuer_id; }
        public void setIssuer_id(String issuer_id) { this.issuer_id = issuer_id; }
        public Card getCard() { return card; }
        public void setCard(Card card) { this.card = card; }
    }

    /**
     * Holds only an id, so a set card is written as {"id": 5} inside the Mercado Pago block.
     */
    public static class Card {
        private Integer id;

        public Integer getId() { return id; }
        public void setId(Integer id) { this.id = id; }
    }

    /**
     * Security code and expiry are strings, so a month such as "07" keeps its leading zero, which
     * an Integer would drop.
     */
    public static class PayUData {
        private Integer instalments;
        private String security_code;
        private String expiration_month;
        private String expiration_year;

        public Integer getInstalments() { return instalments; }
        public void setInstalments(Integer instalments) { this.instalments = instalments; }
        public String getSecurity_code() { return security_code; }
        public void setSecurity_code(String security_code) { this.security_code = security_code; }
        public String getExpiration_month() { return expiration_month; }
        public void setExpiration_month(String expiration_month) { this.expiration_month = expiration_month; }
        public String getExpiration_year() { return expiration_year; }
        public void setExpiration_year(String expiration_year) { this.expiration_year = expiration_year; }
    }
}
