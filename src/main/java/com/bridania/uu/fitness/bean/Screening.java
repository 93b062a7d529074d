package com.bridania.uu.fitness.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The screening lists read from assets/screening.json: kinds, each with its choices. A kind's
 * choices are passed to SpecificScreeningActivity, so SpecificScreening is Serializable.
 */
public class Screening {
    public List<SketchyScreening> sketchyScreenings;

    public static class SketchyScreening {
        public String typeName;
        public List<SpecificScreening> specificScreenings;
    }

    public static class SpecificScreening implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
    }
}
