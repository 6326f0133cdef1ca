/*
 * XML-serializable record of one multi-view grid: its name, its row and column counts, and one
 * StreamInfo per cell. DefaultType.FIELD maps every field without per-field annotations, and
 * strict=false lets reading skip XML elements that have no matching field.
 */
package net.solrovan.onvifer;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.StreamInfo;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(strict=false)
@Default(DefaultType.FIELD)

/*
This class holds one multi-view configuration.
 */
public class MultiViewConfiguration {
    /**
     * Used when reading from XML, where the serializer fills the fields itself; here
     * listStreamInfo stays null.
     */
    public MultiViewConfiguration(){

    }
    public MultiViewConfiguration(String sNameIn, int iRowCountIn, int iColumnCountIn){
        sName = sNameIn;
        iRowCount = iRowCountIn;
        iColumnCount = iColumnCountIn;
        listStreamInfo = new ArrayList<>();
        // One empty StreamInfo per cell, so a 2 by 3 grid gets 6 entries.
        for (int i = 0; i < iRowCount * iColumnCount; i++)
        {
            listStreamInfo.add(new StreamInfo());
        }
    }
    public String sName;
    public int iRowCount;
    public int iColumnCount;
    // One StreamInfo per cell
    public List<StreamInfo> listStreamInfo;

}
