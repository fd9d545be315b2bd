/*
 * Holds two integer ids, a name id and an illustration image id, which are set together by the
 * constructor and can be changed separately through setters.
 */
package com.draletro.mesh.smart.bean;

public class MeshIllustrate extends BaseBean {


    private int nameId;
    private int illustrateImageId;


    public MeshIllustrate(int nameId, int illustrateImageId) {
        this.nameId = nameId;
        this.illustrateImageId = illustrateImageId;
    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public int getIllustrateImageId() {
        return illustrateImageId;
    }

    public void setIllustrateImageId(int illustrateImageId) {
        this.illustrateImageId = illustrateImageId;
    }
}
