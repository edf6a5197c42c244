package com.norvidor.client.services.connection.manager;

import java.util.Observer;

/**
 * Describes the methods of an object that can be observed.
 * 
 */
public interface IObservable {

   /**
    * Adds an observer to the set of observers.
    * 
    * @param observer
    *           an observer to be added
    */
   public void addObserver(Observer observer);

   /**
    * Deletes an observer from the set of observers.
    * 
    * @param observer
    *           an observer to be deleted
    */
   public void deleteObserver(Observer observer);

   /**
    * If the observable has changed, notify all of its observers, and then call
    * the method <code>clearChanged()</code> to indicate that the
    * observable is unchanged.
    */
   public void notifyObservers();

   /**
    * First call <code>setChanged()</code>, then notify all of its observers
    * with the argument object.
    * 
    * @param arg
    *           an argument to be passed to observers
    */
   public void notifyObservers(Object arg);

   /**
    * Removes all observers from the set of observers.
    */
   public void deleteObservers();

   /**
    * Flags the observable as changed and ready to notify observers.
    */
   public void setChanged();

   /**
    * Clears the changed flag for the observable.
    */
   public void clearChanged();

   /**
    * Returns if the observable has been flagged as changed.
    * 
    * @return true if the observable has been flagged as changed, false
    *         otherwise
    */
   public boolean hasChanged();

   /**
    * Returns the number of observers of this observable.
    * 
    * @return the number of observers of this observable
    */
   public int countObservers();

}
