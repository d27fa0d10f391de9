/*
 * Groups the items of one combined transaction with the receiver's name, phone number and full
 * address.
 */
package com.jalteno.auction.service.protocol.meta;

import java.util.List;

public class TransactionConfirmReturnVO {
    public String combined_transaction_id;
    public List<TransactionConfirmItemVO> items;
    public String receiver_full_address;
    public String receiver_name;
    public String receiver_phone_number;
}
