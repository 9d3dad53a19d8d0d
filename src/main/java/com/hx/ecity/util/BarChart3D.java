/*
 * Holds the settings of a 3D bar chart as strings with preset values and turns them into a text
 * block of NAME=value lines. getChart walks every field declared on the class by reflection and
 * reads each one through ReflectUtil by its name. It writes one line per plain field, while fields
 * whose names start with SERIE are string arrays and expand into one numbered line per element.
 * The getter and setter pairs are how callers change a value, and each change shows up in the next
 * getChart call because nothing is cached.
 */
package com.hx.ecity.util;

import java.lang.reflect.Field;

public class BarChart3D {
	/**
	 * An empty string is still written out, giving the line WIDTH= with nothing after the equals
	 * sign; the same holds for HEIGHT and CHART_BORDER.
	 */
	private String WIDTH = "";
	private String HEIGHT = "";
	private String TITLECHART = "标题";
	private String XLABEL = "X轴";
	private String YLABEL = "Y轴";
	private String YLABEL_VERTICAL = "FLASE";
	private String XSCALE_MIN = "0";
	private String YSCALE_MIN = "0";
	private String XSCALE_MAX = "3";
	private String TICK_INTERVALY = "200";
	private String BIG_TICK_INTERVALX = "1";
	private String BIG_TICK_INTERVALY = "2";
	private String XAXIS_GRID = "0.2|0xc0c0c0|DASHED";
	private String YAXIS_GRID = "0.2|0xc0c0c0|DASHED";
	/**
	 * Five pipe-separated labels, matching the five pipe-separated numbers in each default
	 * SERIE_DATA entry, one value per label.
	 */
	private String XAXIS_LABELS = "June|July|Aug.|Sept.|Oct.";
	/**
	 * The SERIE arrays are read in parallel: element j of each one is written with suffix j+1.
	 * With the two defaults here, series 1 is Product with the first type, font, data and styles,
	 * and series 2 is Services. Keep all SERIE arrays the same length so the numbered lines line
	 * up.
	 */
	private String[]SERIE = new String[]{"Product","Services"};
	private String[]SERIE_TYPE = new String[]{"BAR3D","BAR3D"};
	private String[]SERIE_FONT = new String[]{"Arial|BOLD|10","Arial|BOLD|10"};
	private String[]SERIE_DATA = new String[]{"12|43|30|32|10","-10|41|36|34|0"};
	private String[]SERIE_BORDER_TYPE = new String[]{"RAISED","RAISED"};
	private String[]SERIE_BAR_STYLE = new String[]{"YELLOW","GREEN"};
	private String[]SERIE_NEEDLE_STYLE = new String[]{"3.0|0x0|NORMAL","3.0|0x0|NORMAL"};
	private String BARCHART_BARSPACE = "2";
	private String BARCHART3D_DEPTH = "15";
	private String BARCHART3D_FULL_DEPTH = "FLASE";
	private String BARCHART3D_BACK = "WHITE";
	private String LEFT_MARGIN = "0.15";
	private String RIGHT_MARGIN = "0";
	private String TOP_MARGIN = "0.12";
	private String BOTTOM_MARGIN = "0.15";
	private String CHART_BORDER = "";
	private String CHART_FILL = "0xD8F2FD";
	private String BACK_IMAGE = "back13.png";
	private String LEGEND ="FALSE";
	private String LEGEND_FILL = "WHITE";
	private String LEGEND_BORDER = "0.2|0x0|NORMAL";
	private String LEGEND_MARGIN ="0.25";

	/**
	 * Builds the output in the order returned by getDeclaredFields, which the Java reflection API
	 * does not promise to sort, so callers should not depend on line order. Example: the default
	 * SERIE gives SERIE_1=Product and SERIE_2=Services, and XSCALE_MAX gives XSCALE_MAX=3, each
	 * followed by a newline.
	 */
	public String getChart() {
		StringBuffer sb = new StringBuffer();
		Field[] f = this.getClass().getDeclaredFields();
		for(int i =0; i<f.length; i++){
			String property = f[i].getName();
			// The name prefix alone picks the branch, so any field starting with SERIE must be a
			// String[] and every other field a String. Adding a field of another type, or an array
			// field without that prefix, makes the casts below throw ClassCastException.
			if(property.startsWith("SERIE")){
				// A null array here throws NullPointerException at valueArr.length; an empty array
				// writes no lines for that property.
				String[]valueArr = (String[])ReflectUtil.getValueByObjAName(this, property);
				for(int j=0;j<valueArr.length;j++){
					sb.append(property).append("_").append(j+1).append("=").append(valueArr[j]).append("\n");
				}
			}else{
				// A null String value is appended by StringBuffer as the four characters null, so
				// a cleared field shows as NAME=null.
				String value = (String)ReflectUtil.getValueByObjAName(this, property);
				sb.append(property).append("=").append(value).append("\n");
			}
		}
		return sb.toString();
	}

	public String getWIDTH() {
		return WIDTH;
	}

	public void setWIDTH(String wIDTH) {
		WIDTH = wIDTH;
	}

	public String getHEIGHT() {
		return HEIGHT;
	}

	public void setHEIGHT(String hEIGHT) {
		HEIGHT = hEIGHT;
	}

	public String getTITLECHART() {
		return TITLECHART;
	}

	public void setTITLECHART(String tITLECHART) {
		TITLECHART = tITLECHART;
	}

	public String getXLABEL() {
		return XLABEL;
	}

	public void setXLABEL(String xLABEL) {
		XLABEL = xLABEL;
	}

	public String getYLABEL() {
		return YLABEL;
	}

	public void setYLABEL(String yLABEL) {
		YLABEL = yLABEL;
	}

	public String getYLABEL_VERTICAL() {
		return YLABEL_VERTICAL;
	}

	public void setYLABEL_VERTICAL(String yLABEL_VERTICAL) {
		YLABEL_VERTICAL = yLABEL_VERTICAL;
	}

	public String getXSCALE_MIN() {
		return XSCALE_MIN;
	}

	public void setXSCALE_MIN(String xSCALE_MIN) {
		XSCALE_MIN = xSCALE_MIN;
	}

	public String getYSCALE_MIN() {
		return YSCALE_MIN;
	}

	public void setYSCALE_MIN(String ySCALE_MIN) {
		YSCALE_MIN = ySCALE_MIN;
	}

	public String getXSCALE_MAX() {
		return XSCALE_MAX;
	}

	public void setXSCALE_MAX(String xSCALE_MAX) {
		XSCALE_MAX = xSCALE_MAX;
	}

	public String getTICK_INTERVALY() {
		return TICK_INTERVALY;
	}

	public void setTICK_INTERVALY(String tICK_INTERVALY) {
		TICK_INTERVALY = tICK_INTERVALY;
	}

	public String getBIG_TICK_INTERVALX() {
		return BIG_TICK_INTERVALX;
	}

	public void setBIG_TICK_INTERVALX(String bIG_TICK_INTERVALX) {
		BIG_TICK_INTERVALX = bIG_TICK_INTERVALX;
	}

	public String getBIG_TICK_INTERVALY() {
		return BIG_TICK_INTERVALY;
	}

	public void setBIG_TICK_INTERVALY(String bIG_TICK_INTERVALY) {
		BIG_TICK_INTERVALY = bIG_TICK_INTERVALY;
	}

	public String getXAXIS_GRID() {
		return XAXIS_GRID;
	}

	public void setXAXIS_GRID(String xAXIS_GRID) {
		XAXIS_GRID = xAXIS_GRID;
	}

	public String getYAXIS_GRID() {
		return YAXIS_GRID;
	}

	public void setYAXIS_GRID(String yAXIS_GRID) {
		YAXIS_GRID = yAXIS_GRID;
	}

	public String getXAXIS_LABELS() {
		return XAXIS_LABELS;
	}

	public void setXAXIS_LABELS(String xAXIS_LABELS) {
		XAXIS_LABELS = xAXIS_LABELS;
	}

	/**
	 * Returns the array held by this object, not a copy, so changing its elements changes what
	 * getChart writes.
	 */
	public String[] getSERIE() {
		return SERIE;
	}

	/**
	 * Stores the caller's array reference; later edits the caller makes to that array also appear
	 * in getChart output.
	 */
	public void setSERIE(String[] sERIE) {
		SERIE = sERIE;
	}

	public String[] getSERIE_TYPE() {
		return SERIE_TYPE;
	}

	public void setSERIE_TYPE(String[] sERIE_TYPE) {
		SERIE_TYPE = sERIE_TYPE;
	}

	public String[] getSERIE_FONT() {
		return SERIE_FONT;
	}

	public void setSERIE_FONT(String[] sERIE_FONT) {
		SERIE_FONT = sERIE_FONT;
	}

	public String[] getSERIE_DATA() {
		return SERIE_DATA;
	}

	public void setSERIE_DATA(String[] sERIE_DATA) {
		SERIE_DATA = sERIE_DATA;
	}

	public String[] getSERIE_BORDER_TYPE() {
		return SERIE_BORDER_TYPE;
	}

	public void setSERIE_BORDER_TYPE(String[] sERIE_BORDER_TYPE) {
		SERIE_BORDER_TYPE = sERIE_BORDER_TYPE;
	}

	public String[] getSERIE_BAR_STYLE() {
		return SERIE_BAR_STYLE;
	}

	public void setSERIE_BAR_STYLE(String[] sERIE_BAR_STYLE) {
		SERIE_BAR_STYLE = sERIE_BAR_STYLE;
	}

	public String[] getSERIE_NEEDLE_STYLE() {
		return SERIE_NEEDLE_STYLE;
	}

	public void setSERIE_NEEDLE_STYLE(String[] sERIE_NEEDLE_STYLE) {
		SERIE_NEEDLE_STYLE = sERIE_NEEDLE_STYLE;
	}

	public String getBARCHART_BARSPACE() {
		return BARCHART_BARSPACE;
	}

	public void setBARCHART_BARSPACE(String bARCHART_BARSPACE) {
		BARCHART_BARSPACE = bARCHART_BARSPACE;
	}

	public String getBARCHART3D_DEPTH() {
		return BARCHART3D_DEPTH;
	}

	public void setBARCHART3D_DEPTH(String bARCHART3D_DEPTH) {
		BARCHART3D_DEPTH = bARCHART3D_DEPTH;
	}

	public String getBARCHART3D_FULL_DEPTH() {
		return BARCHART3D_FULL_DEPTH;
	}

	public void setBARCHART3D_FULL_DEPTH(String bARCHART3D_FULL_DEPTH) {
		BARCHART3D_FULL_DEPTH = bARCHART3D_FULL_DEPTH;
	}

	public String getBARCHART3D_BACK() {
		return BARCHART3D_BACK;
	}

	public void setBARCHART3D_BACK(String bARCHART3D_BACK) {
		BARCHART3D_BACK = bARCHART3D_BACK;
	}

	public String getLEFT_MARGIN() {
		return LEFT_MARGIN;
	}

	public void setLEFT_MARGIN(String lEFT_MARGIN) {
		LEFT_MARGIN = lEFT_MARGIN;
	}

	public String getRIGHT_MARGIN() {
		return RIGHT_MARGIN;
	}

	public void setRIGHT_MARGIN(String rIGHT_MARGIN) {
		RIGHT_MARGIN = rIGHT_MARGIN;
	}

	public String getTOP_MARGIN() {
		return TOP_MARGIN;
	}

	public void setTOP_MARGIN(String tOP_MARGIN) {
		TOP_MARGIN = tOP_MARGIN;
	}

	public String getBOTTOM_MARGIN() {
		return BOTTOM_MARGIN;
	}

	public void setBOTTOM_MARGIN(String bOTTOM_MARGIN) {
		BOTTOM_MARGIN = bOTTOM_MARGIN;
	}

	public String getCHART_BORDER() {
		return CHART_BORDER;
	}

	public void setCHART_BORDER(String cHART_BORDER) {
		CHART_BORDER = cHART_BORDER;
	}

	public String getCHART_FILL() {
		return CHART_FILL;
	}

	public void setCHART_FILL(String cHART_FILL) {
		CHART_FILL = cHART_FILL;
	}

	public String getBACK_IMAGE() {
		return BACK_IMAGE;
	}

	public void setBACK_IMAGE(String bACK_IMAGE) {
		BACK_IMAGE = bACK_IMAGE;
	}

	public String getLEGEND() {
		return LEGEND;
	}

	public void setLEGEND(String lEGEND) {
		LEGEND = lEGEND;
	}

	public String getLEGEND_FILL() {
		return LEGEND_FILL;
	}

	public void setLEGEND_FILL(String lEGEND_FILL) {
		LEGEND_FILL = lEGEND_FILL;
	}

	public String getLEGEND_BORDER() {
		return LEGEND_BORDER;
	}

	public void setLEGEND_BORDER(String lEGEND_BORDER) {
		LEGEND_BORDER = lEGEND_BORDER;
	}

	public String getLEGEND_MARGIN() {
		return LEGEND_MARGIN;
	}

	public void setLEGEND_MARGIN(String lEGEND_MARGIN) {
		LEGEND_MARGIN = lEGEND_MARGIN;
	}
}
