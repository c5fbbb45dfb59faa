package woocommerce.customers.Classes;

//shipping address of a user, as the server sends it: the same fields as the billing address
public class Shipping extends Billing {
}
