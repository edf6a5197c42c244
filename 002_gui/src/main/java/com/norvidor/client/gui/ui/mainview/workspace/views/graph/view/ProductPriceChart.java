/*
 * Wraps a JFreeChart time-series chart with one price series, shown in a zoomable ChartPanel.
 * Prices are plotted by millisecond timestamp. The series can be cleared or have its change events
 * switched off. The visible time window is set as a fixed auto range in milliseconds. A no-data
 * image, loaded from a localized file name, can replace the plot's dark background.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.graph.view;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleInsets;

public class ProductPriceChart {

	/** The time series data. */
	private TimeSeries priceSeries;

	private final JFreeChart chart;
	private final ChartPanel chartPanel;

	/** Keeps the name of the overseeing product */
	private String productName = "";

	private final Image noDataAvailable;

	public ProductPriceChart(){
		// createDataset also stores the series in priceSeries, which addPrice, clearGraph and
		// enableRefresh all use.
		this.chart = this.createChart(this.createDataset());
		// The flags turn on the popup menu's properties, save and print entries and tooltips, and
		// leave out its zoom entries. Zooming the time axis by mouse drag is still enabled below.
		this.chartPanel =  new ChartPanel(this.chart,true,true,true,false,true);
		this.chartPanel.setFillZoomRectangle(true);
		this.chartPanel.setMouseWheelEnabled(false);
		this.chartPanel.setPreferredSize(new Dimension(500, 270));		
		this.chartPanel.setDomainZoomable(true); 

		// The image file name is localized, so each language may use its own image. It is resolved
		// under the configured icons path as a class-path resource.
		String imageFilename = Lang.instance().getLocalString(I18N.GraphView_noDataAvailable);
		String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName()+ imageFilename;
		URL imgURL = MainWindow.class.getResource(imgLocation);
		this.noDataAvailable = new ImageIcon(imgURL).getImage();
	}


	/**
	 * Creates a chart.
	 * @param dataset  the dataset.
	 * @return A chart.
	 */
	private static JFreeChart createChart(XYDataset dataset) {

		// A chart with no title, no axis labels, no legend and no URLs, but with tooltips on.
		JFreeChart chart = ChartFactory.createTimeSeriesChart(null, null, null, dataset, false, true, false);
		chart.setBackgroundPaint(Color.black);

		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setDomainCrosshairPaint(Color.white);
		plot.setBackgroundPaint(Color.darkGray);	
		plot.setDomainGridlinePaint(Color.black);
		plot.setRangeGridlinePaint(Color.black);
		plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
		plot.setDomainCrosshairVisible(true);
		plot.setRangeCrosshairVisible(true);
		plot.getDomainAxis().setTickLabelPaint(Color.white);
		plot.getRangeAxis().setTickLabelPaint(Color.white);
		// The time axis follows the data. A fixed auto range set later limits it to that span of
		// recent time.
		plot.getDomainAxis().setAutoRange(true);

		chart.addChangeListener(new ChartChangeListener(){
			@Override
			public void chartChanged(ChartChangeEvent event) {
			}	 
		});

		XYItemRenderer itemRenderer = plot.getRenderer();

		// Only a line-and-shape renderer is adjusted: each point gets a filled marker and the
		// series is drawn as a single connected path.
		if (itemRenderer instanceof XYLineAndShapeRenderer) {

			XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) itemRenderer;
			renderer.setBaseShapesVisible(true);  
			renderer.setBaseShapesFilled(true);  
			renderer.setDrawSeriesLineAsPath(true);  

		}
		return chart;
	}

	public JPanel getChartPanel(){
		return this.chartPanel;
	}

	/**
	 * Read only by createDataset during construction. setProductName afterwards does not rename
	 * the existing series.
	 */
	private String getProductName(){
		return this.productName;
	}

	public void setProductName(String productName){
		this.productName = productName;
	}

	public void setFixedAutoRange(double length){
		XYPlot plot = (XYPlot) this.chart.getPlot();
		// The length is in milliseconds of the time axis.
		plot.getDomainAxis().setFixedAutoRange(length);
	}
	public void clearGraph(){
		this.priceSeries.clear();
	}

	/**
	 * Creates the dataset holding the price series.
	 * @return The dataset.
	 */
	private XYDataset createDataset() {

		TimeSeriesCollection dataset = new TimeSeriesCollection();
		this.priceSeries = new TimeSeries(this.getProductName());
		dataset.addSeries(this.priceSeries);
		return dataset;

	}

	public void addPrice(Long time, double value){
		// addOrUpdate overwrites a value at an existing millisecond instead of rejecting it.
		// Adding 10.5 and then 11.0 at one time leaves 11.0.
		this.priceSeries.addOrUpdate(new FixedMillisecond(time), value);
	}


	public void enableRefresh(boolean value){
		this.priceSeries.setNotify(value);
	}
	public double getFixedAutoRange(){
		XYPlot plot = (XYPlot) this.chart.getPlot();		
		return plot.getDomainAxis().getFixedAutoRange();
	}



	public void noDataAvailable(boolean show){
		XYPlot plot = (XYPlot) this.chart.getPlot();
		if(show){
			// The background paint is removed so the image shows. Hiding the image restores the
			// same dark gray that createChart sets.
			plot.setBackgroundPaint(null);
			plot.setBackgroundImage(this.noDataAvailable);
		}else{
			plot.setBackgroundImage(null);
			plot.setBackgroundPaint(Color.darkGray);
		}

	}
}
