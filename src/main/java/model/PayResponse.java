package model;

/**
 * The maker's server answer to an order: e is 0 on success, m its message, d the order data.
 */
public final class PayResponse<T> {
    public int e;
    public String m;
    public T d;
}
