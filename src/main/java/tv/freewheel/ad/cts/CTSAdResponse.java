package tv.freewheel.ad.cts;

import java.util.ArrayList;

import tv.freewheel.ad.AdResponse;
import tv.freewheel.ad.CTSAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.slot.Slot;

public class CTSAdResponse extends AdResponse {
    /** The content's own duration in seconds, ads left out. */
    public double totalContentTimePosition;

    public CTSAdResponse(CTSAdContext context) {
        super(context);
    }

    /** Slot lines become temporal slots in the order given; a content line gives the content's duration. */
    public void parseCTSMetadata(ArrayList<CTSMetadataLine> lines) {
        for (CTSMetadataLine line : lines) {
            if (line.type.equals("slot")) {
                temporalSlots.add(new Slot(context, line.values.get("customId"),
                        IConstants.TimePositionClass.valueOf(line.values.get("class")),
                        Double.parseDouble(line.values.get("position")),
                        Double.parseDouble(line.values.get("duration"))));
            } else if (line.type.equals("content")) {
                totalContentTimePosition = Double.parseDouble(line.values.get("duration"));
            }
        }
    }
}
