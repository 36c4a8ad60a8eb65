/*
 * Holds one permission name as a string constant.
 */
package at.eldanex;

public final class Manifest {


  public final static class permission {

    public final static String C2D_MESSAGE = "at.dalmetix.sampleapp.permission.C2D_MESSAGE";

  }

}
