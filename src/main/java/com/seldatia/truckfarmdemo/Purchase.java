/*
 * Data holder passed to native callbacks; each query fills only some fields.
 */
package com.seldatia.truckfarmdemo;

public class Purchase {
    public String purchaseId;
    public String purchaseToken;
    public String price;
}
