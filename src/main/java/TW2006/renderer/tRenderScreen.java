/*
 * Software rasteriser that writes palette indices into the shared tEngine.screen byte buffer for
 * one rectangular view that owns its own camera. drawTriangle3D clips a projected triangle against
 * the camera's near plane into static scratch arrays and hands one or two triangles to
 * InternalDrawTriangle3D, which culls by winding and fills scanlines with wrapped, dithered
 * texture lookups. renderSprite draws scaled sprites with palette index 2 left transparent, while
 * fillTexture and fillTextureStretchY fill rectangles with tiled or vertically stretched textures.
 * Every routine culls against the render clip rectangle, which setRenderClip and resetRenderClip
 * change between calls. After construction width holds the engine screen width and serves as the
 * row stride for every index into tEngine.screen.
 */
package TW2006.renderer;

public class tRenderScreen
{
	
	// Bounds description
	// Bounds coordinates always relative to top left of screen.
	protected int	startX		 = 0;		// Bounds X start
	protected int	startY		 = 0;		// Bounds Y start
	protected int	width		 = 0;		// Bounds width
	protected int	height		 = 0;		// Bounds height
	/**
	 * Both constructors set this to the engine screen's pixel count; renderSprite stops writing
	 * once an index reaches it.
	 */
	protected int	iTotalPixels = 0;		// Total pixels on this screen

	protected tCamera camera = null;

	/**
	 * Current clip rectangle in screen pixels, given as an x and y origin plus a width and height;
	 * every draw routine culls against it, and it can be narrower than the bounds.
	 */
	protected int iRenderClipX = 0;
	protected int iRenderClipY = 0;
	protected int iRenderClipW = 0;
	protected int iRenderClipH = 0;

	/**
	 * Output of near-plane clipping, static and so shared by every instance. Each of the three
	 * edges adds at most two vertices, so six slots always suffice, and the contents hold only
	 * until the next drawTriangle3D call.
	 */
	private static volatile tProjVertex3D[] m_ClipVert =
	{ 
		new tProjVertex3D(), new tProjVertex3D(), new tProjVertex3D(), 
		new tProjVertex3D(), new tProjVertex3D(), new tProjVertex3D() 
	};

	private static volatile tVertex2D[] m_ClipUV =
	{ 
		new tVertex2D(), new tVertex2D(), new tVertex2D(), 
		new tVertex2D(), new tVertex2D(), new tVertex2D() 
	};

	/**
	 * Scratch camera-space point for an edge's near-plane crossing, filled before it is projected.
	 */
	private static volatile tVertex3D	m_Vertex = new tVertex3D();

	protected tRenderScreen(boolean ortho) {
	  // Setup basic clipping relative to engine screen.
	  startX = 0;
	  startY = 0;
	  width  = tEngine.screenWidth;
	  height = tEngine.screenHeight;
      // Must follow the bounds assignment, since resetRenderClip copies the bounds into the clip.
      resetRenderClip();
	  iTotalPixels = width * height;
	  // Create camera for this Screen. (Each tRenderScreen uses it's own
	  // camera.) Size Camera to whole tEngine.screen.
	  camera = new tCamera();
	  // camera.init gets this screen only once the bounds and clip are set.
	  camera.init( this, ortho );
	}

protected tRenderScreen(int startX, int startY, int width, int height,boolean ortho) {
  // Setup basic clipping.
  this.startX = startX;
  this.startY = startY;
  this.width  = width;
  this.height = height;
  setRenderClip(this.startX, this.startY, this.width, this.height);
  // Create camera for this Screen. (Each tRenderScreen uses it's own
  // camera.)
  camera = new tCamera();
  // camera.init still sees the sub-rectangle's width and height here; both are replaced just
  // below.
  camera.init(this,ortho);
  // Now adjust width so we can use it as the actual screen width value
  // thereafterer.
  this.width  = tEngine.screenWidth;
  this.height = tEngine.screenHeight;
  iTotalPixels = this.width * this.height;
}

	// Reset our local clip to match our bounds.
	protected final void resetRenderClip() {
      iRenderClipX = startX;
      iRenderClipY = startY;
      iRenderClipW = width;
      iRenderClipH = height;
	}

	// Set up a new clip region
	protected final void setRenderClip( int x, int y, int w, int h ) {
      iRenderClipX = x;
      iRenderClipY = y;
      iRenderClipW = w;
      iRenderClipH = h;
	}

	/**
	 * Draws texture scaled to w by h, centred on (x, y) relative to the bounds origin, by
	 * nearest-texel sampling. Clipping shrinks the destination span and trims the sampled range:
	 * srcRight and srcBottom are the last texel column and row to reach, and base is the texel
	 * index where sampling starts. Example: an unclipped 16x16 texture drawn at 32x32 keeps
	 * srcRight at 15, so column j samples j*15/32, giving 0 for j=1 and 15 for j=32.
	 */
	protected final void renderSprite(tTexture texture, int x, int y, int w, int h) {
      int halfW = w / 2;
      int halfH = h / 2;

      int valX = x - halfW + startX;
      int valY = y - halfH + startY;
      int destX = valX + w;
      int destY = valY + h;

      // Returns when the sprite lies wholly outside the clip horizontally; the next test does the
      // same vertically.
      if (destX < iRenderClipX || valX >= iRenderClipX + iRenderClipW) {
         return;
      }

      if (destY < iRenderClipY || valY >= iRenderClipY + iRenderClipH) {
         return;
      }

      int srcRight = texture.width - 1;
      int srcBottom = texture.height - 1;
      int base = 0;
	  int val1;
	  
	  
      // When the left edge is hidden, base skips the texel columns for iRenderClipX - valX - 1
      // pixels. For example, w=32, texture width 16 and valX eight pixels left of the clip give
      // 7*16/32 = 3 texels skipped. If the sprite also overhangs the right edge, srcRight covers
      // only the clip width.
      if (valX < iRenderClipX) {
         if (destX >= iRenderClipX + iRenderClipW) {
            srcRight = iRenderClipW * texture.width / w - 1;
            destX = iRenderClipX + iRenderClipW - 1;
         } else {
            srcRight = (destX - iRenderClipX + 1) * texture.width / w - 1;
         }
		 
		 val1 = iRenderClipX - valX - 1;
         base += val1 * texture.width / w;
         valX = iRenderClipX;
      } else if (destX > iRenderClipX + iRenderClipW) {
         // Only the right edge overhangs: srcRight covers the columns from valX to the clip's
         // right side, and destX stops on the clip's last column.
         srcRight = (iRenderClipX + iRenderClipW - valX) * texture.width / w - 1;
         destX = iRenderClipX + iRenderClipW - 1;
      }

      // Same handling for the top edge, except that base skips whole texture rows, val1*height/h +
      // 1 of them, each texture.width long.
      if (valY < iRenderClipY) {
         if (destY >= iRenderClipY + iRenderClipH) {
            srcBottom = iRenderClipH * texture.height / h - 1;
            destY = iRenderClipY + iRenderClipH - 1;
         } else {
            srcBottom = (destY - iRenderClipY + 1) * texture.height / h - 1;
         }

         val1 = iRenderClipY - valY - 1;
         base += (val1 * texture.height / h + 1) * texture.width;
         valY = iRenderClipY;
      } else if (destY > iRenderClipY + iRenderClipH) {
         srcBottom = (iRenderClipY + iRenderClipH - valY) * texture.height / h - 1;
         destY = iRenderClipY + iRenderClipH - 1;
      }

      // Draws only while more than one texel column and row remain; a texture one texel wide
      // leaves srcRight at 0 and draws nothing.
      if (srcRight > 0 && srcBottom > 0) {
         // w and h become the clipped span, counted inclusively from valX to destX and from valY
         // to destY.
         w = destX - valX + 1;
         h = destY - valY + 1;
         int textureIdx;
         // width is the engine screen width here, as set by the constructors.
         int screenIdx = valY * width + valX;

		 for(int i = 1; i <= h; i++) {
           // Rows are counted from 1, so row i samples texture row i*srcBottom/h and reaches
           // srcBottom on the last row.
           textureIdx = base + i * srcBottom / h * texture.width;

           for (int j = 1; j <= w; j++) {
             try {
			   // Ends the whole sprite, not just the row, once a texel or screen index would run
			   // past its buffer.
			   if (textureIdx + j * srcRight / w >= texture.length) {
                 return;
               }
			   if (screenIdx + (i - 1) * width + j - 1 >= iTotalPixels) {
                 return;
               }
			   // Palette index 2 is the transparent colour
			   if (texture.palIdx[textureIdx + j * srcRight / w]!= 2) {
                 tEngine.screen[screenIdx + (i - 1) * width + j - 1] = texture.palIdx[textureIdx + j * srcRight / w];
               }
			 } catch (Exception e) {
               // Any exception is rethrown unchecked, with its class name and message joined.
               throw new RuntimeException(e.getClass().toString() + e.getMessage());
             }
           }
		 }
		 
		 
       }
	}

	/**
	 * Clips the triangle against the plane z = camera.nearClip by walking each edge from vertex i
	 * to the next, with vertex 2 wrapping to 0. For each edge it emits the crossing point if the
	 * edge crosses the plane, then the end vertex if that vertex is in front. Example: with vertex
	 * 0 behind and vertices 1 and 2 in front, the output is crossing, v1, v2, crossing, and those
	 * four vertices are drawn as two triangles. When uvCoord is null only positions are clipped.
	 */
	protected final void drawTriangle3D(tTriangle3D triangle, tProjVertex3D[] projVert, tVertex2D[] uvCoord,
			tTexture texture) {
		int visible = 0;
		int top = 0;
		int sign = 0;
		for (int i = 0; i < 3; i++) {
			int val1 = i + 1;
			if (val1 >= 3) {
				val1 = 0;
			}
			boolean v1;
			boolean v2;
			if (projVert[triangle.vertex[i]].v.z >= camera.nearClip) {
				v1 = true;
			} else {
				v1 = false;
			}

			if (projVert[triangle.vertex[val1]].v.z >= camera.nearClip) {
				v2 = true;
			} else {
				v2 = false;
			}

			// top is the z distance from vertex i to the plane and sign is the edge's full z span.
			// tMath.MulFraction scales the x, y and uv deltas with them to place the new point on
			// the edge, and its z is set to nearClip before projection.
			if (v1 != v2) {
				sign = projVert[triangle.vertex[val1]].v.z
						- projVert[triangle.vertex[i]].v.z;
				top = camera.nearClip
						- projVert[triangle.vertex[i]].v.z;
				int val2 = tMath
						.MulFraction(
								projVert[triangle.vertex[val1]].v.x
										- projVert[triangle.vertex[i]].v.x,
								top, sign);
				int val3 = tMath
						.MulFraction(
								projVert[triangle.vertex[val1]].v.y
										- projVert[triangle.vertex[i]].v.y,
								top, sign);
				m_Vertex.x = val2 + projVert[triangle.vertex[i]].v.x;
				m_Vertex.y = val3 + projVert[triangle.vertex[i]].v.y;
				m_Vertex.z = camera.nearClip;
				camera.projectVertex(m_Vertex, m_ClipVert[visible]);

				if (uvCoord != null) {
					m_ClipUV[visible].x = tMath.MulFraction(uvCoord[triangle.uvCoords[val1]].x
							- uvCoord[triangle.uvCoords[i]].x, top, sign)
							+ uvCoord[triangle.uvCoords[i]].x;

					m_ClipUV[visible].y = tMath.MulFraction(uvCoord[triangle.uvCoords[val1]].y
							- uvCoord[triangle.uvCoords[i]].y, top, sign)
							+ uvCoord[triangle.uvCoords[i]].y;
				}
				visible++;
			}

			if (v2) {
				m_ClipVert[visible].copy(projVert[triangle.vertex[val1]]);
				if (uvCoord != null) {
					m_ClipUV[visible].copy(uvCoord[triangle.uvCoords[val1]]);
				}
				visible++;
			}

		}
		// Fewer than three vertices in front leaves nothing to fill.
		if (visible < 3) {
			return;
		}
		if (uvCoord != null) {
			InternalDrawTriangle3D(m_ClipVert, m_ClipUV, texture, 0);
		} else {
			InternalDrawTriangle3D(m_ClipVert, null, texture, 0);
		}
		// With four vertices, copying vertex 0 into slot 1 makes slots 1 to 3 the fan triangle (0,
		// 2, 3), which is drawn from baseIdx 1.
		if (visible > 3) {
			m_ClipVert[1].copy(m_ClipVert[0]);
			if (uvCoord != null) {
				m_ClipUV[1].copy(m_ClipUV[0]);
				InternalDrawTriangle3D(m_ClipVert, m_ClipUV, texture, 1);
			} else {
				InternalDrawTriangle3D(m_ClipVert, null, texture, 1);
			}
		}
	}

	/**
	 * Fills the triangle vertex[baseIdx..baseIdx+2] scanline by scanline. U and V are 8-bit fixed
	 * point, and V is premultiplied by -texture.width so that masking and shifting yields the
	 * texel's array index directly.
	 */
	public void InternalDrawTriangle3D(tProjVertex3D[] vertex,
			tVertex2D[] uvCoords, tTexture texture, int baseIdx) {
		int v0x;
		int v1x;
		int v2x;
		int v0y;
		int v1y;
		int v2y;
		int n1;
		int U;
		int V;
		int v0U;
		int v1U;
		int v2U;
		int v0V;
		int v1V;
		int v2V;
		int borderY;
		int y;
		int ul;
		int vl;
		int u;
		int v;
		int vx;
		int ur;
		int vr;
		int us;
		int l;
		int r;
		
		// 0x100 is 1.0 in that fixed point: floorU is the per-pixel U step and offsetY the
		// coordinate scale.
		int floorU = 0x100;
		int offsetY = 0x100;

		// Projected screen positions, offset by the bounds origin.
		v0x = vertex[baseIdx].s.x + startX;
		v0y = vertex[baseIdx].s.y + startY;
		v1x = vertex[baseIdx + 1].s.x + startX;
		v1y = vertex[baseIdx + 1].s.y + startY;
		v2x = vertex[baseIdx + 2].s.x + startX;
		v2y = vertex[baseIdx + 2].s.y + startY;

		U = 0;
		V = 0;
		v0U = 0;
		v1U = 0;
		v2U = 0;
		v0V = 0;
		v1V = 0;
		v2V = 0;

		// Do some setup for our triangle
		// These coordinates all assume tScreen space!
		if (texture == null)
			return;

		// Twice the signed area; zero or positive means the other winding or a degenerate
		// triangle, and neither is drawn.
		n1 = (v0x - v1x) * (v2y - v1y) - (v0y - v1y) * (v2x - v1x);
		if (n1 >= 0)
			return;

		// Look at affine/perspective texture mode
		if (uvCoords != null) {
			// Texture coordinates come from one of three sources: uvCoords scaled by texture size;
			// in ortho mode, screen position plus camera scroll and clip origin, so the texture
			// moves with the view; otherwise, U from screen x and V from texture height over
			// depth.
			v0U = uvCoords[baseIdx].x * texture.width;
			v0V = uvCoords[baseIdx].y * texture.height * -texture.width;
			v1U = uvCoords[baseIdx + 1].x * texture.width;
			v1V = uvCoords[baseIdx + 1].y * texture.height * -texture.width;
			v2U = uvCoords[baseIdx + 2].x * texture.width;
			v2V = uvCoords[baseIdx + 2].y * texture.height * -texture.width;
		} else if (camera.ortho) {
			v0U = ((v0x + camera.screenXScroll) + iRenderClipX) * offsetY;
			v1U = ((v1x + camera.screenXScroll) + iRenderClipX) * offsetY;
			v2U = ((v2x + camera.screenXScroll) + iRenderClipX) * offsetY;
			v0V = ((v0y + camera.screenYScroll) + iRenderClipY) * offsetY * -texture.width;
			v1V = ((v1y + camera.screenYScroll) + iRenderClipY) * offsetY * -texture.width;
			v2V = ((v2y + camera.screenYScroll) + iRenderClipY) * offsetY * -texture.width;
		} else {
			v0U = v0x * offsetY;
			v1U = v1x * offsetY;
			v2U = v2x * offsetY;
			// offsetY becomes 0x10000, so V = height * 65536 / (z >> 5) * -width, which shrinks as
			// depth grows.
			offsetY *= offsetY;

			v0V = texture.height * offsetY
					/ (vertex[baseIdx].v.z >> 5)
					* -texture.width;

			v1V = texture.height * offsetY
					/ (vertex[baseIdx + 1].v.z >> 5)
					* -texture.width;

			v2V = texture.height * offsetY
					/ (vertex[baseIdx + 2].v.z >> 5)
					* -texture.width;
		}

		// Fixed point masks that wrap U and V inside the texture
		int maskU = texture.width - 1 << 8;
		// Together with maskU, keeps only the column bits and the row-times-width bits. These wrap
		// correctly only when width and height are powers of two; a width of 64, for instance,
		// gives maskU = 63 << 8.
		int maskV = (texture.height - 1) * texture.width << 8;

		// Make sure v0 has the minimum y coord
		if (v1y < v0y && v1y <= v2y) {
			// Make temp copies of the coords
			int tmp = v0y;
			// A rotation rather than a swap, so the winding order that the cull test relied on is
			// kept.
			v0y = v1y;
			v1y = v2y;
			v2y = tmp;

			tmp = v0x;
			v0x = v1x;
			v1x = v2x;
			v2x = tmp;

			tmp = v0U;
			v0U = v1U;
			v1U = v2U;
			v2U = tmp;

			tmp = v0V;
			v0V = v1V;
			v1V = v2V;
			v2V = tmp;
		} else if (v2y < v0y && v2y <= v1y) {
			// Make temp copies of the coords
			int tmp = v0y;
			v0y = v2y;
			v2y = v1y;
			v1y = tmp;

			tmp = v0x;
			v0x = v2x;
			v2x = v1x;
			v1x = tmp;

			tmp = v0U;
			v0U = v2U;
			v2U = v1U;
			v1U = tmp;

			tmp = v0V;
			v0V = v2V;
			v2V = v1V;
			v1V = tmp;
		}

		// Rows run from v0y up to the larger of v1y and v2y, clipped to the clip rectangle, with
		// that bottom row excluded.
		borderY = (v1y > v2y) ? v1y : v2y;
		y = v0y;
		if (y < iRenderClipY)
			y = iRenderClipY;
		if (borderY > iRenderClipY + iRenderClipH)
			borderY = iRenderClipY + iRenderClipH;

		// Each row recomputes its edge points by integer division from the edge's start vertex,
		// guarding against zero-height edges. When v1y < v2y, the edge v0-v2 spans the full height
		// on the left and the right edge bends at v1; otherwise v0-v1 spans it on the right and
		// the left edge bends at v2.
		for (; y < borderY; y++) {
			if (v1y < v2y) {
				ul = v0x;
				vl = v0U;
				vx = v0V;
				if (v2y != v0y) {
					ul += (v2x - v0x) * (y - v0y) / (v2y - v0y);
					vl += (v2U - v0U) * (y - v0y) / (v2y - v0y);
					vx += (v2V - v0V) * (y - v0y) / (v2y - v0y);
				}
				u = vl;
				v = vx;
				if (y < v1y) {
					ur = v0x;
					vr = v0U;
					us = v0V;
					if (v1y != v0y) {
						ur += (v1x - v0x) * (y - v0y) / (v1y - v0y);
						vr += (v1U - v0U) * (y - v0y) / (v1y - v0y);
						us += (v1V - v0V) * (y - v0y)
								/ (v1y - v0y);
					}
				} else {
					ur = v1x;
					vr = v1U;
					us = v1V;
					if (v2y != v1y) {
						ur += (v2x - v1x) * (y - v1y) / (v2y - v1y);
						vr += (v2U - v1U) * (y - v1y) / (v2y - v1y);
						us += (v2V - v1V) * (y - v1y)
								/ (v2y - v1y);
					}
				}
			} else {
				if (y < v2y) {
					ul = v0x;
					vl = v0U;
					vx = v0V;
					if (v2y != v0y) {
						ul += (v2x - v0x) * (y - v0y) / (v2y - v0y);
						vl += (v2U - v0U) * (y - v0y) / (v2y - v0y);
						vx += (v2V - v0V) * (y - v0y) / (v2y - v0y);
					}
					u = vl;
					v = vx;
				} else {
					ul = v2x;
					vl = v2U;
					vx = v2V;
					if (v1y != v2y) {
						ul += (v1x - v2x) * (y - v2y) / (v1y - v2y);
						vl += (v1U - v2U) * (y - v2y) / (v1y - v2y);
						vx += (v1V - v2V) * (y - v2y) / (v1y - v2y);
					}
					u = vl;
					v = vx;
				}

				ur = v0x;
				vr = v0U;
				us = v0V;
				if (v1y != v0y) {
					ur += (v1x - v0x) * (y - v0y) / (v1y - v0y);
					vr += (v1U - v0U) * (y - v0y) / (v1y - v0y);
					us += (v1V - v0V) * (y - v0y)
							/ (v1y - v0y);
				}
			}
			// Skips spans that lie wholly outside the clip horizontally.
			if (ur > iRenderClipX && ul < iRenderClipX + iRenderClipW) {
				l = ul;
				r = ur;
				if (r > l) {
					// U steps one texel per pixel; only V's step is derived from the span's end
					// values.
					U = floorU;
					V = (us - vx) / (ur - ul);
					// Jitter the start U with the random table to dither the texture
					int val = tEngine.m_RandomIdx & 0x1f;
					int rand = (tEngine.m_RandomTable[val]);
					u += rand;
					tEngine.m_RandomIdx++;
					// Advancing u and v across the hidden pixels keeps the texture aligned when
					// the span starts left of the clip.
					if (l < iRenderClipX) {
						u -= U * (l - iRenderClipX);
						v -= V * (l - iRenderClipX);
						l = iRenderClipX;
					}
					if (r > iRenderClipX + iRenderClipW) {
						r = iRenderClipX + iRenderClipW;
					}
					if (l < r) {
						// width is the full screen row stride here.
						int offset = y * width;
						for (int x = l; x < r; x++) {
                            tEngine.screen[offset + x] = (texture.palIdx[(u & maskU | v & maskV) >> 8]);
                            u += U;
                            v += V;
						}
					}
				}
			}
		}
	}

   /**
    * Tiles the texture over the inclusive rectangle left..right by top..bottom after clipping,
    * with the texture origin shifted by the camera's accumulated scroll. Each row copies the
    * partial tile from texX to the texture's right edge, then whole texture rows until it reaches
    * rt.
    */
   protected void fillTexture(tTexture texture, int srcX, int srcY, int left, int top, int right,
     int bottom) {
      // Do rudimentary culling.
      int bx = bottom;
      int tp = top;
      int rt = right;
      int lf = left;

      if (lf < this.iRenderClipX) {
         lf = this.iRenderClipX;
      }

      if (rt >= this.iRenderClipX + this.iRenderClipW) {
         rt = this.iRenderClipX + this.iRenderClipW - 1;
      }

      if (tp < this.iRenderClipY) {
         tp = this.iRenderClipY;
      }

      if (bx >= this.iRenderClipY + this.iRenderClipH) {
         bx = this.iRenderClipY + this.iRenderClipH - 1;
      }

      // Adding the texture size before the final modulo keeps the start texel non-negative under
      // negative scroll. Example: width 64, lf 10 and scroll -100 give -100 % 64 = -36, then (64 +
      // 10 - 36) % 64 = 38.
      int texX = (texture.width + (lf + this.camera.accumScreenXScroll % texture.width)) % texture.width;
      int texRow = (texture.height + (tp + this.camera.accumScreenYScroll % texture.height)) % texture.height;

      int scrY = tp * this.width;

      // y advances at the end of the body, together with scrY, so scrY stays at the start of row y
      // in tEngine.screen.
      for (int y = tp; y <= bx; scrY += this.width) {
         int texY = texRow % texture.height * texture.width;
         ++texRow;
         int x = lf;
         int size;
         // With texX at zero the partial copy is skipped, since whole tiles then start aligned.
         if (texX > 0) {
            size = rt + 1 - lf;
            if (size > texture.width - texX) {
               size = texture.width - texX;
            }

            System.arraycopy(texture.palIdx, texY + texX, tEngine.screen, scrY + x, size);
            x += size;
         }

         while (x <= rt) {
            size = rt + 1 - x;
            if (size > texture.width) {
               size = texture.width;
            }

            System.arraycopy(texture.palIdx, texY, tEngine.screen, scrY + x, size);
            x += size;
         }

         ++y;
      }

   }

	/**
	 * Fills columns srcX..right and rows srcY..bottom with the texture stretched vertically to
	 * that height and drawn flipped, its last row on top; left sets the horizontal tiling phase.
	 * Example: 32 texture rows over 64 screen rows put row 31 at the top, and at offset 63 the
	 * index 31 - 63*32/64 gives row 0.
	 */
	protected final void fillTextureStretchY(tTexture texture, int left,int srcX, int srcY, int right, int bottom) {
	  int x = 0;
	  int y = 0;
	  int val = 0;
	  // Do rudimentary culling
	  int bx = bottom;
	  int tp = srcY;
	  int rt = right;
	  int lf = srcX;
	  // Clipping the left side shifts the phase by the same amount, so the tiles stay in place.
	  if (lf < iRenderClipX) { left += iRenderClipX - lf; lf = iRenderClipX; }
	  if (rt >= iRenderClipX + iRenderClipW) rt = iRenderClipX + iRenderClipW - 1;
	  // Find start x, based on left.
	  int scrX = left % texture.width;
	  // Java's % keeps the sign of its left operand, so a negative remainder is moved back into
	  // range.
	  if (scrX < 0) scrX += texture.width;
	  int scrY = tp * width;

	  for (y = tp; y <= bx; y++)
	  {
	    // Rows above the clip are stepped over with scrY kept in line, and the first row below the
	    // clip ends the fill.
	    if (y < iRenderClipY) { scrY += width; continue; }
	    if (y >= iRenderClipY + iRenderClipH) return;
	    // The row fraction uses the full unclipped height bx - srcY + 1, so vertical clipping does
	    // not change the stretch.
	    int texY = (texture.height - 1 - (((y-tp) * texture.height) / (bx-srcY+1))) * texture.width;
	    x = lf;
	    val = rt + 1 - x;
	    if (val > texture.width - scrX) val = texture.width - scrX;
	    System.arraycopy(texture.palIdx, texY + scrX, tEngine.screen, scrY + x, val);
	    x += val;
	    while(x <= rt)
	    {
	      val = rt + 1 - x;
	      if (val > texture.width) val = texture.width;
	      System.arraycopy(texture.palIdx, texY, tEngine.screen, scrY + x, val);
	      x+=val;
	    }
	    scrY += width;
	  }
	}
}
