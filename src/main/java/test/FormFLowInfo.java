package test;

import com.valrorel.FormFlowCataLog;

public class FormFLowInfo {

    public static void main(String[] args) {
        FormFlowCataLog f = new FormFlowCataLog();
        f.setModal(true);
        f.setVisible(true);
    }
}
