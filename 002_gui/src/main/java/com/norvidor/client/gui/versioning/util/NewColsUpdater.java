/*
 * Base for updates that insert one new column into the saved column order of views in each user's
 * perspectives_config.xml. A subclass supplies a document processor that calls processViewType for
 * each view class. processViewType checks the class against a fixed list, finds each view element
 * with that classname and hands it to insertCol. insertCol rebuilds the view's ColumnOrder with
 * model indexes shifted to make room.
 */
package com.norvidor.client.gui.versioning.util;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.LogsViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view.PrivateBlotterViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;
import com.norvidor.client.versioncontrol.Updater;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public abstract class NewColsUpdater implements Updater {
    
    private static final Log log = LogFactory.getLog(NewColsUpdater.class);
    
    /**
     * View classes whose ColumnOrder this code can rewrite; any other class is rejected with an
     * error log and its views are left untouched.
     */
    private final List<Class<? extends View<?, ?>>> COMPATIBILITY_LIST = 
        Arrays.asList( 
              ProductsViewImpl.class
            , OrderStoreViewImpl.class
            , LogsViewImpl.class
            , PrivateBlotterViewImpl.class
          );
    
    private boolean checkCompatibility( Class<? extends View<?,?>> viewClass ){
        // Compares by class name, not by class identity.
        return COMPATIBILITY_LIST.stream().filter( view -> view.getName().equals( viewClass.getName() ) ).findFirst().isPresent();
    }
    
    protected abstract Consumer<Document> getXmlProcessor();
    
    @Override
    public void execute() throws Exception {
        
        // Uses only perspectives_config.xml. Exceptions thrown by the subclass processor are
        // caught and logged per file by UpdaterTools, and that file is then not saved.
        new UpdaterTools().processUserXMLFiles( "perspectives_config.xml", getXmlProcessor() );
    }
    
    protected void processViewType( Document document, Class<? extends View<?, ?>> viewClass, int newColIndex ){

        if ( ! checkCompatibility(viewClass) ){
            log.error("View class " + viewClass.getSimpleName() + " not supported.");
            return;
        }
        
        List<Node> viewNodes = document.selectNodes("//view[@classname='" + viewClass.getName() + "']");
        viewNodes.stream().forEach( view -> insertCol( view, newColIndex ) );
    }
    
    @SuppressWarnings("unused")
    private class AtLine {
        public AtLine(String viewPos, String modelIndexStr, String prefWidth, String maxWidth, String hidden) {
            this.viewPos = viewPos;
            // ModelIndex must be present and numeric; otherwise parseInt throws and the whole file
            // is left unsaved.
            this.modelIndex = Integer.parseInt(modelIndexStr);
            this.preferredWidth = prefWidth;
            this.maxWidth = maxWidth;
            this.hidden = hidden;
        }
        
        public String viewPos;
        public int modelIndex;
        public String preferredWidth, maxWidth, hidden;
        
        public String toString(){
            return "AtLine [viewPos=" + viewPos + ", modelPos=" + modelIndex + ", hidden=" + hidden + "]";
        }
    }
    
    private void insertCol( Node viewNode, int newColModelPos ){
        
        Element viewElement = (Element) viewNode;
        
        
        Element orderElement = (Element) viewElement.selectSingleNode("ColumnOrder");
        log.info("Processing view " + viewElement.attributeValue("classname"));
        
        List<Node> lineNodes = orderElement.selectNodes("*");
        
        log.info("\nBuilding data structure");
        
        List<AtLine> atLines = lineNodes.stream().map( node -> (Element) node )
            .map( lineElement -> new AtLine( 
                       lineElement.getName(), 
                       lineElement.attributeValue("ModelIndex"), 
                       lineElement.attributeValue("preferredWidth"), 
                       lineElement.attributeValue("maxWidth"), 
                       lineElement.attributeValue("hidden")) )
            .collect(Collectors.toList());

        atLines
            .stream()
            .forEach( atLine -> log.info( atLine ));
        
        log.info("\nOffsetting model positions");
        
        // Every column at or past the new model index moves up by one; with newColModelPos 2 and
        // lines At0=0, At1=2, At2=1, At1 becomes 3.
        atLines
            .stream()
            .filter( atLine -> atLine.modelIndex >= newColModelPos )
            .forEach( atLine -> atLine.modelIndex += 1 );

        atLines
            .stream()
            .forEach( atLine -> log.info( atLine ));
        
        // The new line goes right after the column holding model index newColModelPos - 1, here
        // At2 at list position 2, so it lands at position 3. If no such column exists, as when the
        // new index is 0, get() throws NoSuchElementException.
        int insertAfterPos = atLines.indexOf(
            atLines
            .stream()
            .filter( atLine -> atLine.modelIndex == newColModelPos - 1 )
            .findAny()
            .get() );
        
        log.info("\nInserting the new line");
        
        // The new column gets a preferred width of 100, maxWidth equal to Integer.MAX_VALUE, and
        // is not hidden.
        atLines.add( insertAfterPos + 1, new AtLine("", "" + newColModelPos, "100", "2147483647", "false"));

        // Element names are renumbered in list order, so positions run At0 to AtN with no gaps
        // after the insert.
        AtomicInteger counter = new AtomicInteger(0);
        atLines
            .stream()
            .forEach( atLine -> atLine.viewPos = "At" + counter.getAndIncrement() );

        atLines
            .stream()
            .forEach( atLine -> log.info( atLine ));
        
        // The old ColumnOrder is removed and a new one added, which places it as the last child of
        // the view element.
        viewElement.remove( orderElement );

        orderElement = viewElement.addElement("ColumnOrder");
        
        for (AtLine atLine : atLines) {

            Element lineElement = orderElement.addElement( atLine.viewPos );
            lineElement.addAttribute("ModelIndex", "" + atLine.modelIndex );
            lineElement.addAttribute("preferredWidth", atLine.preferredWidth );
            lineElement.addAttribute("maxWidth", atLine.maxWidth );
            lineElement.addAttribute("hidden", atLine.hidden );
        }
        
        log.info("..Finished view");
    }
}
