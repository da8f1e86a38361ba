/*
 * Keeps one lazily created TextureManager that caches TextureNode objects by path string.
 * addTexture replaces any earlier entry for the same path. Both removeTextures and clearTexturesGl
 * leave the cache empty.
 */
package com.ixrivan.casual2d.managers;

import com.ixrivan.casual2d.nodes.TextureNode;

import java.nio.IntBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager {
	private static TextureManager manager;
	private HashMap<String, TextureNode> textures=new HashMap<String, TextureNode>();
	
	public static TextureManager getInstance(){
		if(TextureManager.manager!=null){
			return TextureManager.manager;
		}
		TextureManager.manager=new TextureManager();
		return TextureManager.manager;
	}
	
	public TextureNode getTexture(String path){
		return textures.get(path);
	}
	
	public void addTexture(String path, TextureNode texture){
		textures.put(path, texture);
	}
	
	public void removeTextures(){
		// Swaps in a new map, while clearTexturesGl empties the existing one. The end state is the
		// same.
		textures=new HashMap<String,TextureNode>();
	}
	
	public void clearTexturesGl(){
		textures.clear();
	}
	
	public void removeTexture(GL10 gl,TextureNode t){
		IntBuffer buf=IntBuffer.allocate(textures.size());
		buf.put(t.mTextureID);
		
	}
}
