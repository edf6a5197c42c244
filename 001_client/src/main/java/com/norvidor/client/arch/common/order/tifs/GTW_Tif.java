/*
 * Adds nothing to GTD_Tif, so it inherits the GTD code and the expireDate field.
 */
package com.norvidor.client.arch.common.order.tifs;

public class GTW_Tif extends GTD_Tif{

}
