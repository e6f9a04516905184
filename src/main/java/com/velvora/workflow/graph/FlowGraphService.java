/*
 * Turns an object's saved flow chart into a BufferedImage or a local image file. It keeps one
 * JGraphpad and one editor in static fields, created lazily on first use and shared by all
 * instances. Each request opens the flow into that editor with an "open" action, takes the
 * editor's file from ToolBoxConfig.fileForOut and renders its first diagram. A finally block then
 * removes that file node from the editor's model. teardown interrupts the non-daemon threads, and
 * main drives FlowGraphThread bodies.
 */
package com.velvora.workflow.graph;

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
import java.util.HashMap;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.jgraph.JGraph;

import test.FlowGraphThread;

public class FlowGraphService {
	protected static JGraphpad gloabalGraphpad=null;
	protected static JGraphEditor gloabalEditor=null;
	/**
	 * The constructor only points SQLConnector at the transaction; a failure is printed and the
	 * object is still returned.
	 */
	public FlowGraphService(Transaction Sqlca) {
		try{
			SQLConnector.setConn(Sqlca);
		}catch(Exception e){ 
			System.out.println("com.velvora.workflow.graph.FlowGraphService:获得数据库连接失败!");
			e.printStackTrace();
		}
	}
	/**
	 * 生成本地流程图(image file)
	 * @param objectNo - 对象编号
	 * @param flowNo - 流程编号
	 * @param baseDir - 流程图生成的本地路径，如果为空或"",则为"D:\\temp0\\FlowGraph\\"
	 * @param i - 父线程号
	 */
	public void genLocalFlowGraph(String objectNo,String flowNo,String baseDir,int i){
		// A null or empty object or flow number returns quietly with nothing written.
		if(objectNo==null||"".equals(objectNo))return;
		if(flowNo==null||"".equals(flowNo))return;
		// baseDir is joined directly to the name, so it needs a trailing separator. For example,
		// flow CreditFlow, object 123 and i 4 give baseDir + "CreditFlow_123_4.JPG".
		if(baseDir==null||"".equals(baseDir))baseDir="D:\\temp0\\FlowGraph\\";
		//生成流程图文件名称(文件夹名称+flowNo+_+objectNo+_+String.valueOf(i)+.JPG)		
		String localFlowGraphFileName=baseDir+flowNo+"_"+objectNo+"_"+String.valueOf(i)+".JPG";
		
		//生成本地流程图文件
		if(gloabalGraphpad==null)gloabalGraphpad=new JGraphpad();
		// Declared outside the try so the finally block can detach the fetched file even when
		// rendering or writing fails.
		JGraphEditorFile file=null;
		try{			
			// Created once and kept statically, so later calls on any instance reuse this editor.
			if(gloabalEditor==null)gloabalEditor=gloabalGraphpad.createEditor(new HashMap());
			//打开流程
			openFlowGraph(objectNo,flowNo,gloabalEditor);
			
			//生成流程图
			file=ToolBoxConfig.fileForOut.get(gloabalEditor);
			
			BufferedImage bufferedImage=genBufferedImage(file,gloabalEditor);
			
			//生成image file
			genLocalImageFile(gloabalEditor,bufferedImage,localFlowGraphFileName);		
			
			// Reached only if opening, rendering and writing all succeeded; any exception skips to
			// the failure message.
			System.out.println("com.velvora.workflow.graph.FlowGraphService#genLocalFlowGraph(String,String,String):生成本地流程图成功！");	

		}catch (Exception e) {
			System.out.println("com.velvora.workflow.graph.FlowGraphService#genLocalFlowGraph(String,String,String):生成本地流程图失败！");	
			e.printStackTrace();
		}finally{
			//释放file的资源
			if(file!=null)gloabalEditor.getModel().removeNodeFromParent(file);
		}
	}
	/**
	 * 获取流程图 - BufferedImage
	 * @param objectNo - 对象编号
	 * @param flowNo - 流程编号
	 */
	public BufferedImage getFlowBufferedImage(String objectNo,String flowNo){
		// Returns null for missing numbers or on any exception. The file node is removed before
		// either return.
		if(objectNo==null||"".equals(objectNo))return null;
		if(flowNo==null||"".equals(flowNo))return null;
		if(gloabalGraphpad==null)gloabalGraphpad=new JGraphpad();
		JGraphEditorFile file=null;
		try{			
			if(gloabalEditor==null)gloabalEditor=gloabalGraphpad.createEditor(new HashMap());
			//打开流程
			openFlowGraph(objectNo,flowNo,gloabalEditor);
			
			//生成流程图
			file=ToolBoxConfig.fileForOut.get(gloabalEditor);
			
			BufferedImage bufferedImage=genBufferedImage(file,gloabalEditor);
			
			return bufferedImage;
		}catch (Exception e) {
			System.out.println("com.velvora.workflow.graph.FlowGraphService#genLocalFlowGraph(String,String):生成流程图失败！");	
			e.printStackTrace();
		}finally{
			//释放file的资源
			if(file!=null)gloabalEditor.getModel().removeNodeFromParent(file);
		}
		return null;
	}
	/**
	 * 打开流程图
	 *@param objectNo - 对象编号
	 *@param flowNo - 流程编号
	 * @param editor - 编辑器
	 */
	public void openFlowGraph(String objectNo,String flowNo,JGraphEditor editor)throws Exception{
		// All three arguments are required; a missing one throws before the action runs.
		if(objectNo==null||"".equals(objectNo)||flowNo==null||"".equals(flowNo)||editor==null)
			throw new Exception("com.velvora.workflow.graph.FlowGraphService#openFlowGraph(String,String):Failed.");
		
		Hashtable<String,Object> data = new Hashtable<String,Object>();
		data.put("OBJECTNO",objectNo);
		data.put("FLOWNO",flowNo);
		data.put("EDITOR",editor);
		Actions action=new Actions("open",data);
		
		if (action.run() == false) {
			throw new Exception(action.getError());//不能接着用上一次打开的流程图
		}
		// Only after a successful open is the editor published as the global gEditor and tagged
		// with the object number.
		FormFlowCataLog.gEditor = editor;
		//设置流程图editor和对象编号
		Store.setObjectNo(editor,objectNo);
	}
	/**
	 * 生成BufferedImage
	 * @param file
	 * @param editor
	 */
	public BufferedImage genBufferedImage(JGraphEditorFile file,JGraphEditor editor){
		JGraphpadDiagram jp = (JGraphpadDiagram) file.getChildAt(0);
			
		// The pane is built by the editor's own factory for the first diagram of the file.
		JGraphEditorDiagramPane diagramPane = editor.getFactory().createDiagramPane(jp);
			
		JGraph graph = diagramPane.getGraph();
			
		// Drawn on the graph's background colour. Out makes the same call with 5 instead of 10.
		BufferedImage bufferedImage = diagramPane.getImage(graph.getBackground(), 10);
		diagramPane=null;
		return bufferedImage;
	}
	/**
	 * 生成本地流程图文件
	 *@param editor - 编辑器
	 * @param bufferedImage - 流程图数据流
	 *@param fileName - 文件名称（包括绝对路径），为图片输出路径 
	 */
	public void genLocalImageFile(JGraphEditor editor,BufferedImage bufferedImage,String fileName)throws Exception{
		
		// A missing name or image returns without writing, whereas Out.GenFile throws for an empty
		// name.
		if(fileName==null||"".equals(fileName))return;
		if(bufferedImage==null)return;
		
		OutputStream out = editor.getModel().getOutputStream(fileName);
		try {
		// Format from the lowercased text after the last dot; "gif" goes to the JGraphpad encoder,
		// and anything else is passed to ImageIO as a format name.
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
	    
		if (ext.equals("gif")) {
	    
	        JGraphpadImageEncoder.writeGIF(bufferedImage, out);
	        
	    } else {
	    
	        ImageIO.write(bufferedImage, ext, out);
	    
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
	    // Runs only if writing succeeded, since an exception inside the try propagates after
	    // close.
	    bufferedImage.getGraphics().dispose();
	    bufferedImage.flush();
	    bufferedImage=null;       
	}
	/**
	 * 关闭工作
	 *
	 */
	public void teardown()  {
		// Thread.enumerate fills the array from the current thread's group and its subgroups, and
		// it returns how many entries it stored.
		int n = Thread.activeCount();
		Thread[] list= new Thread[n];
		int actualCount = Thread.enumerate(list);
		if ( list.length < actualCount ) {
			list = new Thread[actualCount];
			Thread.enumerate(list);
		}
		
		for ( int i=0; i<actualCount; i++ ) {
			System.out.println(i+":Thread:com.velvora.workflow.graph.FlowGraphService@"+list[i].getName());
			// Every non-daemon thread found is interrupted, the calling thread included when it is
			// not a daemon.
			if ( !list[i].isDaemon() ) {
				list[i].interrupt(); 
				if(list[i].isInterrupted())System.out.println("Thread:com.velvora.workflow.graph.FlowGraphService@"+list[i].getName()+" has interrupted.");

			}
		}
		
	}
	/**
	 * Runs 100 FlowGraphThread bodies one after another on the main thread, because run is called
	 * directly rather than start.
	 */
	public static void main(String[] args){
		for(int i=0;i<100;i++){
			Thread t=new FlowGraphThread(i);
			t.run();
		}
		
	}
}
