package com.selvimex.androidutils.cart;

/**
 * Request body of a cart item post (CartItemsViewAdapter keeps one; no member is read yet).
 */
public class PartItemCartPostRequest {
}
