/*
 * Stores the last id given to savePayResult in one static field.
 */
package com.jalsano.app.helpers;

public class PayResultHelp {
     public static int tradeId;
     public static void savePayResult(int id){
          tradeId = id;
     }
}
