/*
 * A serializable record of an id, a name and three integer percentages tied to the counts 2, 3 and
 * 4, filled and read only through plain setters and getters.
 */
package com.jalsano.app.data;

import java.io.Serializable;

public class MultiBuy implements Serializable {
     private int id;
     private String name;
     /**
      * The percentages are stored exactly as given, with no range check, and stay 0 until their
      * setters are called.
      */
     private int percent_for_2;
     private int percent_for_3;
     private int percent_for_4;

     public void setId(int id) {
          this.id = id;
     }

     public void setName(String name) {
          this.name = name;
     }

     public void setPercent_for_2(int percent_for_2) {
          this.percent_for_2 = percent_for_2;
     }

     public void setPercent_for_3(int percent_for_3) {
          this.percent_for_3 = percent_for_3;
     }

     public void setPercent_for_4(int percent_for_4) {
          this.percent_for_4 = percent_for_4;
     }

     public int getId() {
          return id;
     }

     public String getName() {
          return name;
     }

     public int getPercent_for_2() {
          return percent_for_2;
     }

     public int getPercent_for_3() {
          return percent_for_3;
     }

     public int getPercent_for_4() {
          return percent_for_4;
     }

}
