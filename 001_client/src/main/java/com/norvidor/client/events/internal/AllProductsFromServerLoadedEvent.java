package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

/**
 * Evento publicado cuando un grupo de este tipo Producto(s) es traido del Server y cargado en la La Lista de Productos Local
 */
public class AllProductsFromServerLoadedEvent extends GenericEvent {

}
