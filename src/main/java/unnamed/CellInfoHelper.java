/*
 * Reads the serving cell from TelephonyManager. The network operator string gives the country and
 * network codes, and the cell location gives the area and cell ids, with GSM and CDMA mapped onto
 * the same fields. Any missing or unreadable piece makes getCellInfo return null rather than a
 * partial result.
 */
package unnamed;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The serving mobile cell (country, network, area and cell ids) for the location binding.
 */
public class CellInfoHelper {

    public static class CellInfoResult {
        private int mcc;
        private int mnc;
        private int lac;
        private int cid;
        /**
         * -1 marks "no CDMA system id"; only the CDMA branch sets it.
         */
        private int sid = -1;
        private final List<NeighboringCellInfo> neighbors = new ArrayList<NeighboringCellInfo>();

        public int getMcc() {
            return mcc;
        }

        public int getMnc() {
            return mnc;
        }

        public int getLac() {
            return lac;
        }

        public int getCid() {
            return cid;
        }

        /** The CDMA system id, -1 on GSM. */
        public int getSid() {
            return sid;
        }

        /** The platform no longer reports neighbouring cells, so this stays empty. */
        public List<NeighboringCellInfo> getNeighbors() {
            return neighbors;
        }
    }

    /**
     * Null without a mobile network or a known cell. Needs the location permission; without it
     * the platform throws SecurityException.
     */
    @SuppressWarnings("deprecation")
    public static CellInfoResult getCellInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        String operator = tm.getNetworkOperator();
        CellLocation location = tm.getCellLocation();
        // The operator string is three country digits followed by the network digits, so fewer
        // than four characters leaves no network code.
        if (TextUtils.isEmpty(operator) || operator.length() < 4 || location == null) {
            return null;
        }
        CellInfoResult result = new CellInfoResult();
        try {
            // For example, "310260" gives mcc 310 and mnc 260, while "31005" gives mnc 5 because
            // parseInt drops the leading zero. Any non-digit makes the whole result null.
            result.mcc = Integer.parseInt(operator.substring(0, 3));
            result.mnc = Integer.parseInt(operator.substring(3));
        } catch (NumberFormatException e) {
            return null;
        }
        if (location instanceof GsmCellLocation) {
            result.lac = ((GsmCellLocation) location).getLac();
            result.cid = ((GsmCellLocation) location).getCid();
        } else if (location instanceof CdmaCellLocation) {
            CdmaCellLocation cdma = (CdmaCellLocation) location;
            result.lac = cdma.getNetworkId();
            result.cid = cdma.getBaseStationId();
            result.sid = cdma.getSystemId();
        } else {
            // Any other kind of location gives null.
            return null;
        }
        return result;
    }
}
