/*
 * Holds the bid and offer entries for one product, each list kept ascending by price and then time
 * through DepthItem's ordering. addItem inserts an entry at its binary-search position. updateItem
 * finds an entry by order id and either replaces it or, when its size is empty, removes it.
 * Because both lists ascend, the best bid sits at the end of the bid list and the best offer at
 * the start of the offer list. The best sizes sum the run of entries at that price. Every change
 * records which side was touched last.
 */
package com.norvidor.client.services.productdepth;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Container for a list of entries by a product, and side (bid or offer)
 */
public class ProductPriceDepth {

    public static final String BIDS = "Bids";
    public static final String OFFERS = "Offers";
    /**
     * Ascending by price then time; the best-price lookups depend on entries going in at the index
     * getIndex gives.
     */
    private List<DepthItem> myBidDepth = new Vector<DepthItem>();
    private List<DepthItem> myOfferDepth= new Vector<DepthItem>();
    private String prodId;
    private String lastColumnUpdated;

    private ProductPriceDepth(String prodId) {
		super();
		this.prodId = prodId;
	}
    
    /**
     * In order to create a depth instance, there needs to be at least one entry,
     * so this means it always has the prodId and a lastColumnUpdated.
     * 
     * @param prodId
     * @param item
     * @param column
     */
    public ProductPriceDepth(String prodId, DepthItem item, String column) {
    	this(prodId);
    	this.lastColumnUpdated = column;
    	//this will update also the lastcolumn value
    	addItem(item, column);
    }
    
    private DepthItem last(List<DepthItem> list){
		return list.size() == 0 ? null : list.get(list.size() -1);
    }

    public Price getBestBidPrice(){
        return myBidDepth.isEmpty() ? null : last(myBidDepth).getPrice();
    }

    /**
     * Walks back from the end while the price equals the best bid. Bids priced 10, 11, 11 with
     * sizes 5, 3, 4 give 3 + 4 = 7. An empty side gives null rather than zero.
     */
    public Size getBestBidSize(){
        Size aux = null;

        if ( ! myBidDepth.isEmpty() ){
            int s = myBidDepth.size();
            aux = Size.ZERO;
            Price bestPrice = getBestBidPrice();
            for( int i = s-1 ; i > -1 ; i-- ) {
                if(myBidDepth.get(i).getPrice().equals(bestPrice)) {
                    aux = aux.add(myBidDepth.get(i).getSize());
                }else break;
            }
        }
        return aux;
    }

    public Price getBestOfferPrice(){
        return myOfferDepth.isEmpty() ? null : myOfferDepth.get(0).getPrice();
    }

    /**
     * Walks forward from index 0 while the price equals the best offer. Offers priced 9, 9, 10
     * with sizes 2, 1, 6 give 3. An empty side gives null.
     */
    public Size getBestOfferSize(){
       Size aux = null;
       if( ! myOfferDepth.isEmpty() ){
           Price bestPrice = getBestOfferPrice();
           aux = Size.ZERO;
           int s = myOfferDepth.size();
           for ( int i = 0 ; i < s  ; i++ ) {
               if(myOfferDepth.get(i).getPrice().equals(bestPrice)) {
                   aux = aux.add( myOfferDepth.get(i).getSize() );
               } else break;
           }
       }
        return aux;
    }

    public String getProdId() {
        return prodId;
    }
    
    public String getLastColumnUpdated() {
		return lastColumnUpdated;
	}

    /**Returns -1 if the order isn't in that list.**/
    public int getIndexForOrder(String orderId, String column){
        //TODO : escalabilidad

        List<DepthItem> depth = getVector(column);
        // A linear scan on the side's list that returns the first entry whose stored order id
        // equals the argument.
        for( int i=0 ; i < depth.size() ; i++ ){
            DepthItem di = depth.get(i);
            if( di.getOrderId().equals(orderId) ) return i;
        }
        return -1;
    }

    public void addItem(DepthItem item, String column){
        List<DepthItem> depth = getVector(column);
        // The entry goes where the binary search places it, so the list stays sorted.
        int place = getIndex(depth, item);

        depth.add(place , item);
        this.lastColumnUpdated = column;

    }

    private List<DepthItem> getVector(String column) {
        // Any column other than BIDS selects the offer list.
        return ( column.equals( BIDS ) ) ? myBidDepth : myOfferDepth; 
    }

    private int getIndex(List<DepthItem> depths, DepthItem di) {
        //TODO : escalabilidad
        DepthItem[] depthsArray = depths.toArray(new DepthItem[0]);
        // The new item itself serves as the comparator. With prices 10 and 12, inserting 11 makes
        // binarySearch return -2, which becomes index 1, between them. When an entry with the same
        // price and time already exists, its index is used, so the new item goes in front of it.
        int ret = Arrays.binarySearch( depthsArray, di, di );
        if(ret < 0) ret = -(ret + 1);
        return ret;
    }

    public void updateItem(DepthItem item, String column) {

        List<DepthItem> depth = getVector(column);
        // Looks up by order id, not by price, so an update reaches the entry whatever its
        // position.
        int place = getIndexForOrder(item.getOrderId(), column);

        if(place != -1){
            //if its size is zero then the item will be deleted.
            if(item.getSize().isEmptySize()) {
                depth.remove(place);
            }
            else {
                depth.set(place, item);
            }

            // The side is recorded only when the order was found; an unknown order leaves the
            // state untouched.
            this.lastColumnUpdated = column;
        }
    }

    public boolean hasPriceFor(String column) {
        if(column.equals( BIDS ) && ( myBidDepth.isEmpty() == false ) ) return true;
        if(column.equals( OFFERS ) && ( myOfferDepth.isEmpty() == false ) ) return true;
        return false;
    }

    /**
     * True only when the side has entries and the price equals that side's best price.
     */
    public boolean hasOneInThePointForThis(Price price, String column) {
        if(column.equals( BIDS ) && ( myBidDepth.isEmpty() == false )) {
            if( price.equals( ProductPriceDepth.this.getBestBidPrice() ) ) return true;
        } else if( column.equals( OFFERS ) && (myOfferDepth.isEmpty() == false) ) {
            if( price.equals( ProductPriceDepth.this.getBestOfferPrice() ) ) return true;
        }
        return false;
    }

}
