/*
 * Holds a fixed vaccination schedule of eleven rows, each pairing an age label with a single
 * comma-separated string of the vaccines due at that age. The rows are built in the constructor in
 * age order and are read back by index through get and size.
 */
package com.kn.medisens;

import java.util.ArrayList;

public class VaccineTable {
    /**
     * The initial capacity of 11 matches the eleven rows the constructor adds.
     */
    ArrayList<VaccinesItem> vaccinesTable = new ArrayList<VaccinesItem>(11);

    VaccineTable() {
        vaccinesTable.add(new VaccinesItem("Birth", "BCG, OPV 0, Hep-B1"));
        vaccinesTable.add(new VaccinesItem("6 Weeks", "DTaP 1/DTwP 1, OPV 1/ IPV 1, Hib 1, Hep B 2, PCV 1, RV 1"));
        vaccinesTable.add(new VaccinesItem("10 Weeks", "DTaP 2/DTwP 2, OPV 2/IPV 2, Hib 2, RV 2, PCV2"));
        vaccinesTable.add(new VaccinesItem("14 Weeks", "DTaP 3/DTwP 3, OPV 3/IPV 3, Hib 3, PCV 3, RV 3"));
        vaccinesTable.add(new VaccinesItem("6 Months", "Hep B 3"));
        vaccinesTable.add(new VaccinesItem("9 Months", "Measles"));
        vaccinesTable.add(new VaccinesItem("12-15 Months", "MMR 1, PCV booster, Hep A 1, Typhoid, conjugate vaccine"));
        vaccinesTable.add(new VaccinesItem("15-18 Months", "DTaP B 1/DTwP B1, Hib B,OPV/IPV B1, Varicella- 1, Hep A 2"));
        vaccinesTable.add(new VaccinesItem("2-3 Yrs", "Typhoid"));
        vaccinesTable.add(new VaccinesItem("4-6 Yrs", "DTaP B 2/DTwP B2, OPV,MMR 2, Varicella- 2"));
        vaccinesTable.add(new VaccinesItem("11-12 Yrs", "Tdap, HPV 1- 3"));
    }

    /**
     * Position 0 is "Birth" and position 10 is "11-12 Yrs"; any index outside 0 to size()-1 throws
     * IndexOutOfBoundsException.
     */
    public VaccinesItem get(int position) {
        return vaccinesTable.get(position);
    }

    public int size() {
        return this.vaccinesTable.size();
    }

    /**
     * One schedule row: a time label, and the vaccines due then.
     */
    class VaccinesItem {
        String time;
        String vaccines;

        public VaccinesItem(String time, String vaccine) {
            this.time = time;
            this.vaccines = vaccine;
        }


        public String getTime() {
            return time;
        }

        /**
         * Returns the whole comma-separated list as one string, not split into single vaccines.
         */
        public String getVaccine() {
            return vaccines;
        }

    }
}
