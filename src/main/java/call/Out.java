/*
 * Renders the stored flow chart of one loan object into a BufferedImage or an image file. Callers
 * use the static GenStream or GenFile. Each builds an Out, which points SQLConnector at the given
 * Transaction. The instance GenStream then creates a fresh editor, has an "open" action load the
 * object's flow into it, takes the editor's file from ToolBoxConfig.fileForOut and renders that
 * file's first diagram. Instance steps record failures in the error field instead of throwing, and
 * the static methods check it afterwards. The editor field must be set by GenStream before
 * openfile or GenFile runs.
 */
package call;

import com.velvora.are.sql.Transaction;
import com.database.SQLConnector;
import com.valrorel.FormFlowCataLog;
import com.valrorel.ToolBoxConfig;
import com.jgraph.JGraphEditor;
import com.jgraph.JGraphpad;
import com.jgraph.editor.JGraphEditorFile;
import com.jgraph.editor.factory.JGraphEditorDiagramPane;
import com.jgraph.pad.JGraphpadDiagram;
import com.jgraph.pad.util.JGraphpadImageEncoder;
import com.task.Actions;
import com.task.Store;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.jgraph.JGraph;

public class Out{
private String objectNo=""; //贷款编号
private String flowNo="CreditFlow"; //流程编号，影响显示
private Transaction Sqlca; //进来的Sqlca连接
private JGraphEditor editor; //内存中gEditor变量


/**
 * Indexed by how many GenStream stages finished before an exception: 0 editor creation, 1 opening,
 * 2 fetching the file, 3 rendering.
 */
private String[] aErrorMode={
"Gen()调用出错：初始化应用程序参数失败",
"Gen()调用出错：打开文件失败",
"Gen()调用出错：获得文件对象出错",
"Gen()调用出错：输出错误"
};
private String error = "";
public String getError(){return error;}

public Out(String objectNo,Transaction Sqlca){

	this.objectNo=objectNo;
	this.Sqlca=Sqlca;
	try{
		// A connection failure is only printed, so construction still succeeds.
		SQLConnector.setConn(Sqlca);
	}catch(Exception e){
		System.out.println("数据库连接获得失败");
		e.printStackTrace();		
	}
	
}
/**
 * 直接打开文件，准备输出图片或图片数据流
 * @throws Exception
 */

private void openfile() throws Exception{
	
	//装载文件
	if (objectNo != null && objectNo.length() > 0){
	
			// On success the editor becomes the global gEditor and is tagged with the object
			// number; on failure only the action's error is kept, so GenStream carries on to fetch
			// and render.
			Hashtable data = new Hashtable();
			data.put("OBJECTNO",objectNo);
			data.put("FLOWNO",flowNo);
			data.put("EDITOR",editor);
			Actions ac = new Actions("open",data);
			if (ac.run()){
				FormFlowCataLog.gEditor = editor;
				Store.setObjectNo(editor,objectNo);
			}else error = ac.getError();
	}
}

private BufferedImage GenStream(JGraphEditorFile file) throws Exception{
    
    
	// Only the file's first child is rendered; the cast throws if that child is not a
	// JGraphpadDiagram.
	JGraphpadDiagram jp = (JGraphpadDiagram) file.getChildAt(0);

	
	JGraphEditorDiagramPane diagramPane = editor.getFactory().createDiagramPane(jp);
	
	

	JGraph graph = diagramPane.getGraph();

	BufferedImage img = diagramPane.getImage(graph.getBackground(), 5);
	
	
	System.out.println("graph.getGraphics() = " + graph.getGraphics());
	return img;

}	

private BufferedImage GenStream(){
	
	// Each increment follows a finished stage, so a caught exception selects that stage's message;
	// for example, an exception in openfile leaves iError at 1.
	int iError=0;
	try{
		
		JGraphpad graphpad = new JGraphpad();
		
		// A new editor on every call, stored in the field that openfile and GenFile read.
		editor= graphpad.createEditor(new Hashtable());
		
		iError++;
		
		
		openfile();
		
		iError++;
		
		
		JGraphEditorFile file =ToolBoxConfig.fileForOut.get(editor);
		
		iError++;
		
		return  GenStream(file);
	
	}catch(Exception e){
		
		e.printStackTrace();
		
		error=aErrorMode[iError];
		
		return null;
	}
	
}

private void GenFile(BufferedImage img,String filename) throws Exception{
	if (filename == null || filename.equals("")) throw new Exception("filename为空");
	OutputStream out = editor.getModel().getOutputStream(filename);
	try {
	// The format is the lowercased text after the last dot, so "c:\\test0.jpg" gives "jpg"; a name
	// with no dot yields the whole lowercased name.
	String ext = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
    if (ext.equals("gif")) {
    
        JGraphpadImageEncoder.writeGIF(img, out);
        
    } else {
    
        ImageIO.write(img, ext, out);
    
    }
    /** 
     * flush() 方法只是把缓冲区里的数据强行输出，但输出流并没有关闭，程序仍然可以使用输出流。
     */
    out.flush();
    
	} finally {
    /** 
     * close()用于关闭输出流，一旦输出流关闭，程序就不能再使用输出流了
     */
    out.close();
	}
    img.getGraphics().dispose();
	img.flush();
	img=null;
}
/**
 * 生成流程图的数据流
 * @param objectNo		贷款编号
 * @param Sqlca			transaction
 * @return	BufferedImage	流程图图片的数据流
 * @throws Exception
 */
public static BufferedImage GenStream(String objectNo,Transaction Sqlca) throws Exception{
	Out out=new Out(objectNo,Sqlca);
	BufferedImage result = out.GenStream();
	// Any recorded error, including one from openfile that did not stop rendering, makes the
	// result null.
	if (!out.getError().equals("")){
		
		System.out.println(out.getError());
		
		return null;
		
	}
	return result;
}
/**
 * 生成流程图,图相对较大
 * @param objectNo		贷款编号
 * @param Sqlca			transaction
 * @param filename		文件名称（包括绝对路径），为图片输出路径
 * @throws Exception
 */
public static void GenFile(String objectNo,Transaction Sqlca,String filename) throws Exception{
	Out out=new Out(objectNo,Sqlca);
	BufferedImage img=out.GenStream();
	// A null image means GenStream caught an exception; its stage message is rethrown here.
	if (img == null) throw new Exception(out.getError());
	out.GenFile(img,filename);
}
public static void main(String[] args){
	try{
		for(int i=0;i<1;i++){	
				// Writes one sample object's chart as a JPEG without a transaction.
				GenFile("2009120200000041",null,"c:\\test"+i+".jpg");
				System.out.println(i+" OK");
		}
		System.exit(0);
	}catch(Exception e){
		e.printStackTrace();
	}
}


}
