/*
 * Reads and writes the spreadsheet's binary files and its configuration file as a run of records.
 * Each record is a two-byte char tag followed by fields in a fixed order, written with
 * DataOutputStream and read with DataInputStream. SetUp binds the frame, sheet and drawing objects
 * and the target path. Save and SaveConfig open the output stream and hand off to DoSave or
 * DoConfigSave. Open and LoadConfig check the three-char header, then loop in DoOpen or
 * DoConfigLoad, passing each tag to its Read method. Since records carry no length, every Write
 * method's Read partner must consume exactly the same field sequence; failures are recorded in the
 * shared Exception flag rather than thrown.
 */
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class mmFile {

   String FullPath;          // full path to file, including name and extension
   String FileName;
   File FL = null;
   FileOutputStream OS = null;
   FileInputStream IS = null;
   DataOutputStream OD = null;
   DataInputStream ID = null;
   /**
    * These three chars start every file and are compared one by one in ReadHeaderOK; a mismatch on
    * any of them rejects the file.
    */
   char Byte1 = '+';
   char Byte2 = 9;
   char Byte3 = '!';
   /**
    * Every method that catches an IOException sets this flag, and so does an unknown tag. The read
    * loops run until it turns true, so it also reports a normal end of input.
    */
   boolean Exception = false;
   /**
    * Only Open sets this, when the header markers do not match.
    */
   boolean BadHeader = false;
   boolean UnknownTag = false;
   /**
    * True while the configuration file is read or written and false for sheet files; ReadFormat
    * stores a format only when it is true.
    */
   boolean Config;
   long ExpDate;
   int SeqVersion;
   
   mmJFrame mmF;
   mmSheet mmS;
   mmDraw mmD;
   /**
    * Shared buffer for text fields. ReadStrip and ReadComments replace it with a larger array when
    * a stored length exceeds it; the other readers use it as it is.
    */
   byte [] Bytes = new byte [5000];

   /**
    * Must run before Save or Open, because the record methods use mmF, mmS and mmD directly. It
    * also clears Exception, which Save does not clear itself.
    */
   public void SetUp(mmJFrame mmF1, mmSheet sheet, mmDraw draw, 
         String path, String name) {
      mmF = mmF1;
      mmS = sheet;
      mmD = draw;
      FullPath = new String(path);
      FileName = new String(name);
      Exception = false;
   }

   /**
    * Record tags are written with writeChar and compared against the char read at the top of the
    * DoOpen and DoConfigLoad loops, so within one loop each value must stand for one record kind.
    */
   int CELL_TAG = '1';
   int STRIP_TAG = '2';
   int SCOPE_TAG = '3';
   int STEP_TAG = '4';
   int PACK1_TAG = '5';
   int FORMAT_TAG = '6';
   int FILE_COMMENTS_TAG = '7';
   int CONFIG1_TAG = '8';
   int STRIP_TAG2 = '9';
   int GRAPH_TAG = 'A';
   int GRAPH_ELEM_TAG = 'B';
   int CONFIG_RECENT_FILE = 'C';
   int PRINT_DESCRIPTION = 'D';                   // older print description, int bounds
   int PACK2_TAG = 'E';
   int EXPIRE_TAG = 'F';                          // expiration date tag
   int FIND_SPECS_TAG = 'G';                      // find / replace specs
   int CONFIG_CLIP_DIRS = 'H';                    // import / export folders
   int CONFIG_SIZE_TAG = 'I';                     // size of app JFrame
   int PRINT_DESCRIPTION1 = 'J';                  // print description, double bounds
      
   // Write expire tag with fixed placeholder values
   void WriteExpireTag() {
      // The record is always a char, double, boolean, short and long, and ReadExpireTag skips them
      // field for field; changing a type here without changing the reader misaligns every later
      // record.
      try {
         OD.writeChar(EXPIRE_TAG);
         OD.writeChar('q');
         OD.writeDouble(0D);
         OD.writeBoolean(true);
         OD.writeShort(21 + 1);
         OD.writeLong(0L);
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   // Expire tag contents are read and ignored
   void ReadExpireTag() {
      // The fields are consumed only so the stream reaches the next tag; nothing from them is
      // stored.
      try {
         ID.readChar();
         ID.readDouble();
         ID.readBoolean();
         ID.readShort();
         ID.readLong();
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   void WritePack1() {
      try {
         OD.writeChar(PACK1_TAG);
         OD.writeShort(mmF.MenuMode);

         OD.writeShort(mmD.ActiveStrip);
         OD.writeShort(mmF.TopRow);
         OD.writeShort(mmF.LeftCol);
         OD.writeShort(mmF.FixedRow);
         OD.writeShort(mmF.FixedCol);
         
         // The column count goes into the file so a reader loops over the stored count rather than
         // its own MAX_COLS. Each column then contributes a strip-width and column-width pair.
         OD.writeShort(mmSheet.MAX_COLS);
         for (int i = -1; ++i < mmSheet.MAX_COLS; ) {
            OD.writeShort(mmD.StripWidth[i]);
            OD.writeShort(mmD.ColumnWidth[i]);
         }
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   void ReadPack1() {
      try {
         mmF.MenuMode = ID.readShort();

         mmD.ActiveStrip = ID.readShort();
         mmF.TopRow = ID.readShort();
         // A scroll origin that is negative, or too near the last rows or columns, falls back to 0
         // so the view opens at the top-left. Example: a stored -3 or MAX_ROWS - 5 both become 0.
         if (mmF.TopRow < 0 || mmF.TopRow >= mmSheet.MAX_ROWS - 5) mmF.TopRow = 0;
         mmF.LeftCol = ID.readShort();
         if (mmF.LeftCol < 0 || mmF.LeftCol >= mmSheet.MAX_COLS - 4) mmF.LeftCol = 0;
         mmF.FixedRow = ID.readShort();
         mmF.FixedCol = ID.readShort();
         
         // All max_cols pairs are read even when the file holds more columns than this sheet, so
         // the next tag is found in the right place. With 10 more columns than MAX_COLS, the last
         // 10 pairs are read and dropped.
         int max_cols = ID.readShort();
         for (int i = -1; ++i < max_cols; ) {
            int sw = ID.readShort();
            int cw = ID.readShort();
            if (i < mmSheet.MAX_COLS) {
               mmD.StripWidth[i] = sw;
               mmD.ColumnWidth[i] = cw;
            }
         }
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   void WritePack2() {
      try {
         OD.writeChar(PACK2_TAG);
         
         // Apart from CsvChar, CustomLines, ExportRaw and Protection, every field in this record
         // is a fixed constant. ReadPack2 reads and drops those constants, so the two methods must
         // match in count and type: five chars, five booleans, five shorts and two longs.
         OD.writeChar(mmF.CsvChar);
         OD.writeChar('a');
         OD.writeChar('3');
         OD.writeChar('b');
         OD.writeChar('4');
         
         OD.writeBoolean(mmF.CustomLines);
         OD.writeBoolean(mmF.ExportRaw);
         OD.writeBoolean(mmF.Protection);                      // protect cell contents
         OD.writeBoolean(false);
         OD.writeBoolean(true);
         
         OD.writeShort(13);
         OD.writeShort(22);
         OD.writeShort(35);
         OD.writeShort(42);
         OD.writeShort(56);
         
         OD.writeLong(835L);
         OD.writeLong(1102L);
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   void ReadPack2() {
      try {
         mmF.CsvChar = ID.readChar();
         // A stored 'q' is taken as ';', so a separator saved as 'q' comes back as a semicolon;
         // ReadConfig1 applies the same mapping.
         if (mmF.CsvChar == 'q') mmF.CsvChar = ';';
         ID.readChar();
         ID.readChar();
         ID.readChar();
         ID.readChar();

         mmF.CustomLines = ID.readBoolean();
         mmF.ExportRaw = ID.readBoolean();
         mmF.Protection = ID.readBoolean();
         ID.readBoolean();
         ID.readBoolean();
         
         ID.readShort();
         ID.readShort();
         ID.readShort();
         ID.readShort();
         ID.readShort();
         
         ID.readLong();
         ID.readLong();

      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   /**
    * A null cell slot produces no record, so only non-null cells appear in the file and ReadCell
    * fills just those slots.
    */
   void WriteCell(int r, int c) {
      cell cl = mmS.cells[r][c];
      if (cl == null) return;
      String s = cl.svalue;
      int len;
      if (s == null) len = 0;
      else len = s.length();
      // Text is capped at 500 chars. As UTF-8 that is at most 1500 bytes, which fits the 5000-byte
      // Bytes buffer that ReadCell reads into without growing it.
      if (len > 500) len = 500;
      try {
         OD.writeChar(CELL_TAG);
         OD.writeShort(r);
         OD.writeShort(c);
         OD.writeBoolean(cl.entered);
         OD.writeBoolean(cl.calculated);
         OD.writeBoolean(cl.changed);
         OD.writeChar(cl.hz_line);
         OD.writeChar(cl.vt_line);
         OD.writeChar(cl.fm_type);
         OD.writeChar(cl.fm_justify);
         OD.writeChar(cl.fm_money);
         OD.writeBoolean(cl.fm_comma);
         OD.writeChar(cl.fm_decimals);
         OD.writeChar(cl.fm_invisible);
         OD.writeChar(cl.spare2);
         OD.writeChar(cl.spare3);
         OD.writeDouble(cl.dvalue);
         // Null or empty text is written as a zero length, which ReadCell turns into an empty
         // string rather than null.
         WriteString(len > 0 ? s.substring(0, len) : null);
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   void ReadCell() {
      // The row and column read from the record index mmS.cells directly, and the new cell
      // replaces whatever cell was in that slot.
      cell cl = new cell();
      try {
         int row = ID.readShort();
         int col = ID.readShort();
         cl.entered = ID.readBoolean();
         cl.calculated = ID.readBoolean();
         cl.changed = ID.readBoolean();
         cl.hz_line = ID.readChar();
         cl.vt_line = ID.readChar();
         cl.fm_type = ID.readChar();
         cl.fm_justify = ID.readChar();
         cl.fm_money = ID.readChar();
         cl.fm_comma = ID.readBoolean();
         cl.fm_decimals = ID.readChar();
         cl.fm_invisible = ID.readChar();
         cl.spare2 = ID.readChar();
         cl.spare3 = ID.readChar();
         cl.dvalue = ID.readDouble();
         int len = ID.readShort();
         if (len > 0) {
            ID.read(Bytes, 0, len);
         }
         // With len 0 this builds an empty string, so a cell saved with null text reloads with ""
         // instead.
         cl.svalue = new String(Bytes, 0, len, StandardCharsets.UTF_8);
         mmS.cells[row][col] = cl;
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   /**
    * Name and comments go out as separate records, STRIP_TAG and STRIP_TAG2, each keyed by the
    * strip index and each left out when empty.
    */
   void WriteStrip(int strip, cal_strip cs) {
      try {
         if (cs.name != null && cs.name.length() > 0) {
            OD.writeChar(STRIP_TAG);
            OD.writeShort(strip);
            WriteString(cs.name);
         }
         if (cs.comments != null && cs.comments.length() > 0) {
            OD.writeChar(STRIP_TAG2);
            OD.writeShort(strip);
            WriteString(cs.comments);
         }
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   void ReadStrip(boolean is_name) {
      try {
         int strip = ID.readShort();
         int len = ID.readShort();
         // A zero length leaves the strip's name or comments untouched; WriteStrip never writes an
         // empty one.
         if (len <= 0) return;
         if (len > Bytes.length) Bytes = new byte [len];
         ID.read(Bytes, 0, len);
         String name = new String(Bytes, 0, len, StandardCharsets.UTF_8);
         if (is_name) mmS.SetCalName(strip, name);
         else mmS.SetCalComments(strip, name);
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   /**
    * Walks the strip's element chain and writes one STEP_TAG record for each element with
    * non-empty ops; elements with null or empty ops do not appear in the file at all.
    */
   void WriteSteps(int strip, cal_elem ce) {
      try {
         while (ce != null) {
            if (ce.ops == null) {
               ce = ce.next;
               continue;
            }
            if (ce.ops.length() < 1) {
               ce = ce.next;
               continue;
            }
            OD.writeChar(STEP_TAG);
            OD.writeShort(strip);
            OD.writeShort(ce.row);
            OD.writeShort(ce.col);
            WriteString(ce.ops);
            ce = ce.next;
         }
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   void ReadStep() {
      try {
         int strip = ID.readShort();
         int row = ID.readShort();
         int col = ID.readShort();
         int len = ID.readShort();
         // A zero-length ops string is skipped before the sheet is touched.
         if (len == 0) return;
         ID.read(Bytes, 0, len);
         String ops = new String(Bytes, 0, len, StandardCharsets.UTF_8);
         // ReadingFile is true only for the duration of this SetCalOps call and is reset right
         // after it returns normally.
         mmS.ReadingFile= true;
         mmS.SetCalOps(strip, row, col, 10000, ops);
         mmS.ReadingFile = false;
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   /**
    * Every scope in the chain is written with no filtering; each record holds the strip index plus
    * the scope's row and column.
    */
   void WriteScopes(int strip, cal_scope csp) {
      try {
         while (csp != null) {
            OD.writeChar(SCOPE_TAG);
            OD.writeShort(strip);
            OD.writeShort(csp.row);
            OD.writeShort(csp.col);
            csp = csp.next;
         }
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   void ReadScope() {
      try {
         int strip = ID.readShort();
         int row = ID.readShort();
         int col = ID.readShort();
         mmS.ToggleCalScope(strip, row, col, true);
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   /**
    * For each non-null strip, records go out as name, comments, steps, then scopes. Each record
    * carries the strip index that ties it back to its strip on reading.
    */
   void WriteStrips() {
      for (int i = -1; ++i < mmSheet.MAX_STRIPS; ) {
         cal_strip cs = mmS.cal_strips[i];
         if (cs == null) continue;
         WriteStrip(i, cs);
         cal_elem ce = cs.first_elem;
         if (ce != null) WriteSteps(i, ce);
         cal_scope csp = cs.start_scope;
         if (csp != null) WriteScopes(i, csp);
      }
   }
   
   void WriteCellData() {
      // Visits every row and column slot and stops at the first write failure; WriteCell itself
      // skips empty slots.
      for (int r = -1; ++r < mmSheet.MAX_ROWS; ) {
         for (int c = -1; ++c < mmSheet.MAX_COLS; ) {
            if (Exception) return;           
            WriteCell(r, c);
         }
      }
   }
   
   /**
    * The header is the three marker chars followed by the program's Version and SubVersion, which
    * ReadHeaderOK copies into FileVersion and FileSubVersion.
    */
   void WriteHeader() {
      try {
         OD.writeChar(Byte1);
         OD.writeChar(Byte2);
         OD.writeChar(Byte3);
         OD.writeShort(mmF.Version);
         OD.writeShort(mmF.SubVersion);
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   boolean ReadHeaderOK() {
      try {
         char b1 = ID.readChar();
         char b2 = ID.readChar();
         char b3 = ID.readChar();
         // A marker mismatch returns false without setting Exception. Callers can therefore tell a
         // file of another kind (false, Exception clear) from a read failure (false, Exception
         // set).
         if (b1 != Byte1 || b2 != Byte2 || b3 != Byte3) return false;
         mmF.FileVersion = ID.readShort();
         mmF.FileSubVersion = ID.readShort();
      }
      catch (IOException ioe) {
         Exception = true;
         return false;
      }
      return true;
   }
   
   /**
    * DoConfigSave calls this, so formats are kept in the configuration file. Each non-null entry
    * of the static forms table becomes one FORMAT_TAG record keyed by its index.
    */
   void WriteFormats() {
      try {
         for (int i = -1; ++i < mmSheet.MAX_FORMATS; ) {
            form f = mmSheet.forms[i];
            if (f == null) continue;
            OD.writeChar(FORMAT_TAG);
            OD.writeShort(i);
            OD.writeChar(f.type);
            OD.writeChar(f.invisible);
            OD.writeChar(f.spare2);
            OD.writeChar(f.spare3);
            OD.writeChar(f.justify);
            OD.writeChar(f.money);
            OD.writeBoolean(f.comma);
            OD.writeShort(f.decimals);
         }
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   void ReadFormat() {
      try {
         int i = ID.readShort();
         form f = new form();
         f.type = ID.readChar();
         f.invisible = ID.readChar();
         f.spare2 = ID.readChar();
         f.spare3 = ID.readChar();
         f.justify = ID.readChar();
         f.money = ID.readChar();
         f.comma = ID.readBoolean();
         f.decimals = ID.readShort();
         // The whole record is read before either check so the stream stays aligned. Out-of-range
         // indexes are dropped, and format records met while opening a sheet file (Config false)
         // are consumed but not stored.
         if (i >= mmSheet.MAX_FORMATS) return;
         if (Config) mmSheet.forms[i] = f;
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   void WriteComments() {
      // No record is written for null or empty comments, so after opening such a file mmF.Comments
      // keeps whatever value it had.
      if (mmF.Comments == null) return;
      int len = mmF.Comments.length();
      if (len == 0) return;
      try {
         OD.writeChar(FILE_COMMENTS_TAG);
         WriteString(mmF.Comments);
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   void ReadComments() {
      try {
         int len = ID.readShort();
         // Long comments grow the shared buffer, and the larger array is kept for later reads.
         if (len > Bytes.length) Bytes = new byte [len];
         ID.read(Bytes, 0, len);
         mmF.Comments = new String(Bytes, 0, len, StandardCharsets.UTF_8);
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   // text is written as UTF-8, after its length in bytes
   void WriteString(String s) {
      // A null string becomes an empty byte array, so null and "" are stored alike as a length of
      // 0 with no bytes after it.
      byte [] b = new byte [0];
      if (s != null) b = s.getBytes(StandardCharsets.UTF_8);
      int len = b.length;
      try {
         OD.writeShort(len);
         if (len == 0) return;
         OD.write(b);
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   String ReadString() {
      try {
         int len = ID.readShort();
         // Length 0 reads back as null, so an empty string written by WriteString returns as null
         // here, unlike in ReadCell, which builds an empty string.
         if (len == 0) return null;
         ID.read(Bytes, 0, len);
         String s = new String(Bytes, 0, len, StandardCharsets.UTF_8);
         return s;
      }
      catch (IOException ioe) {
         Exception = true;
      }
      return null;
   }

   void WriteFindSpecs() {
      // Only the first MaxFinds slots are scanned, and specs with null or empty find text are left
      // out.
      if (mmF.MaxFinds <= 0) return;
      try {
         for (int i = -1; ++i < mmF.MaxFinds; ) {
            find_spec fs = mmF.find_specs[i];
            if (fs == null) continue;
            if (fs.find_str == null) continue;
            if (fs.find_str.length() < 1) continue;
            OD.writeChar(FIND_SPECS_TAG);
            WriteString(fs.find_str);
            // A null replace string is written as length 0 and returns as null through ReadString.
            WriteString(fs.replace_str);
            OD.writeBoolean(fs.watch_case);
            OD.writeBoolean(fs.word);
            OD.writeBoolean(fs.spare);
         }
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   void ReadFindSpec() {
      find_spec fs = new find_spec();
      try {
         fs.find_str = ReadString();
         fs.replace_str = ReadString();
         fs.watch_case = ID.readBoolean();
         fs.word = ID.readBoolean();
         fs.spare = ID.readBoolean();
         // AddFindSpecBottom receives the specs one at a time in the order their records appear in
         // the file.
         mmF.AddFindSpecBottom(fs);
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   // element types: 1-3 t1-t3, 4 labels, 5-8 v1-v4
   void WriteGraph(int which) {
      // A null graph slot writes nothing. Otherwise the GRAPH_TAG record is followed straight away
      // by all of that graph's GRAPH_ELEM_TAG records, which ReadGraphElem attaches to the graph
      // read just before them.
      graph gr = mmS.graphs[which];
      if (gr == null) return;
      try {
         OD.writeChar(GRAPH_TAG);
         OD.writeShort(which);
         OD.writeShort(gr.gtype);
         WriteString(gr.name);
         WriteString(gr.title);
         WriteGraphElems(1, gr.t1);
         WriteGraphElems(2, gr.t2);
         WriteGraphElems(3, gr.t3);
         WriteGraphElems(4, gr.first_lab);
         WriteGraphElems(5, gr.first_v1);
         WriteGraphElems(6, gr.first_v2);
         WriteGraphElems(7, gr.first_v3);
         WriteGraphElems(8, gr.first_v4);
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   /**
    * Each list is written head to tail with its type number on every element, so on reading a run
    * of one type rebuilds one list.
    */
   void WriteGraphElems(int type, graph_elem first) {
      graph_elem next = first;
      try {
         while (next != null) {
            OD.writeChar(GRAPH_ELEM_TAG);
            OD.writeShort(type);
            OD.writeShort(next.row);
            OD.writeShort(next.col);
            next = next.next;
         }
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   void WriteGraphs() {
      // graph ids 0-24
      for (int g = -1; ++g < mmSheet.MAX_GRAPHS; ) {
         WriteGraph(g);
         // Stops at the first failed write instead of visiting the remaining graph slots.
         if (Exception) return;
      }
   }
   
   /**
    * Reader state shared by ReadGraph and ReadGraphElem: the graph receiving elements, the type of
    * the list being built, and that list's last element.
    */
   graph CurrentGR = null;
   int CurrentElemType = -1;
   graph_elem Prior_GE = null;
   
   void ReadGraph() {
      // Resetting the type to -1 makes this graph's first element start a new list, even if its
      // type equals the last type read for the previous graph.
      CurrentElemType = -1;
      Prior_GE = null;
      try {
         int which = ID.readShort();
         // CheckGraphExists supplies the graph object for this index, and the record then
         // overwrites its type, name and title.
         graph gr = mmS.CheckGraphExists(which);
         gr.gtype = ID.readShort();
         gr.name = ReadString();
         gr.title = ReadString();
         CurrentGR = gr;
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   // elements of the same type are chained; a new type starts a new list
   void ReadGraphElem() {
      graph_elem ge = new graph_elem();
      try {
         ge.type = ID.readShort();
         ge.row = ID.readShort();
         ge.col = ID.readShort();
      }
      catch (IOException ioe) {
         Exception = true;
         return;
      }
      // Example: records of types 5, 5, 6 set first_v1 to the first element, link the second as
      // its next, then make the third the head of first_v2. This relies on one list's elements
      // arriving together and after their graph's GRAPH_TAG record.
      if (ge.type == CurrentElemType) {
         Prior_GE.next = ge;
         Prior_GE = ge;
         return;
      }
      if (ge.type == 1) CurrentGR.t1 = ge;
      else if (ge.type == 2) CurrentGR.t2 = ge;
      else if (ge.type == 3) CurrentGR.t3 = ge;
      else if (ge.type == 4) CurrentGR.first_lab = ge;
      else if (ge.type == 5) CurrentGR.first_v1 = ge;
      else if (ge.type == 6) CurrentGR.first_v2 = ge;
      else if (ge.type == 7) CurrentGR.first_v3 = ge;
      else if (ge.type == 8) CurrentGR.first_v4 = ge;
      else {
         // An element type outside 1 to 8 has no list to join, so it sets Exception, which ends
         // the DoOpen loop.
         Exception = true;
         return;
      }
      Prior_GE = ge;
      CurrentElemType = ge.type;
   }
   
   /**
    * Always written under the newer PRINT_DESCRIPTION1 tag, with double bounds and the orientation
    * last.
    */
   public void WritePrintDescription() {
   
      PrintDescription pd = mmF.PrintDesc;
      if (pd == null) return;
      try {
         OD.writeChar((char)PRINT_DESCRIPTION1);
         OD.writeShort(pd.print_rows);
         OD.writeBoolean(pd.print_col1);
         OD.writeBoolean(pd.print_numbers);
         OD.writeBoolean(pd.center_table);
         
         OD.writeShort(pd.font);
         OD.writeShort(pd.style);
         OD.writeShort(pd.size);
         OD.writeShort(pd.row_height);
         OD.writeShort(pd.lines);
         
         OD.writeDouble(pd.x);
         OD.writeDouble(pd.y);
         OD.writeDouble(pd.width);
         OD.writeDouble(pd.height);

         OD.writeShort(pd.orient);
                  
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   public void ReadPrintDescription(int tag) {
              
      PrintDescription pd = new PrintDescription();
      
      try {
         pd.print_rows = ID.readShort();
         pd.print_col1 = ID.readBoolean();
         pd.print_numbers = ID.readBoolean();
         pd.center_table = ID.readBoolean();
         
         pd.font = ID.readShort();
         pd.style = ID.readShort();
         pd.size = ID.readShort();
         pd.row_height = ID.readShort();
         pd.lines = ID.readShort();
         
         // The older PRINT_DESCRIPTION record stores the bounds as four ints and has no
         // orientation. This branch therefore returns before orient is read, leaving whatever
         // value a new PrintDescription starts with.
         if (tag == PRINT_DESCRIPTION) {
            pd.x = ID.readInt();
            pd.y = ID.readInt();
            pd.width = ID.readInt();
            pd.height = ID.readInt();
            mmF.PrintDesc = pd;
            return;
         }
         
         pd.x = ID.readDouble();
         pd.y = ID.readDouble();
         pd.width = ID.readDouble();
         pd.height = ID.readDouble();

         pd.orient = ID.readShort();

         mmF.PrintDesc = pd;
      }

      catch (IOException ioe) {
         Exception = true;
      }
   }

   
   /**
    * The loop has no other exit: it ends when readChar hits the end of the stream (an
    * EOFException, caught as IOException) or when an unknown tag or a failed record sets
    * Exception. After a full read, Exception is therefore true.
    */
   public boolean DoOpen() {
                
      boolean OK = false;
      try {
         while (!Exception) {
            char tag = ID.readChar();
            if (tag == CELL_TAG) ReadCell();
            else if (tag == STRIP_TAG) ReadStrip(true);
            else if (tag == STRIP_TAG2) ReadStrip(false);
            else if (tag == SCOPE_TAG) ReadScope();
            else if (tag == STEP_TAG) ReadStep();
            else if (tag == PACK1_TAG) ReadPack1();
            else if (tag == PACK2_TAG) ReadPack2();
            else if (tag == FORMAT_TAG) ReadFormat();
            else if (tag == FILE_COMMENTS_TAG) ReadComments();
            else if (tag == GRAPH_TAG) ReadGraph();
            else if (tag == GRAPH_ELEM_TAG) ReadGraphElem();
            else if (tag == PRINT_DESCRIPTION) ReadPrintDescription(tag);
            else if (tag == PRINT_DESCRIPTION1) ReadPrintDescription(tag);
            else if (tag == EXPIRE_TAG) ReadExpireTag();
            else if (tag == FIND_SPECS_TAG) ReadFindSpec();
            else {
               Exception = true;
               return OK;
            }
         }
      }
      catch (IOException ioe) {
         Exception = true;
      }
      
      return OK;
   }
   
   /**
    * Needs OD already open. After the header, records go out as cells, strips, expire marker,
    * pack1, comments, graphs, pack2, print description and find specs. Exception is checked only
    * after the header and after the strips; later steps just set it on their own failure.
    */
   public void DoSave() {
                
      WriteHeader();
      if (Exception) return;
      WriteCellData();
      WriteStrips();
      if (Exception) return;
      WriteExpireTag();
      WritePack1();
      WriteComments();
      WriteGraphs();
      WritePack2();
      WritePrintDescription();
      WriteFindSpecs();
   }
   
   public void Save(boolean backup) {
      Config = false;
      // With backup on, the existing file is first renamed in the same folder to its name prefixed
      // with zzz, replacing any older backup. Example: report.tmkr becomes zzzreport.tmkr.
      if (backup) {
         File f1 = new File(FullPath);
         File dir = f1.getParentFile();
         // A name containing zzz anywhere is refused: a message is shown, WasSaved is cleared and
         // nothing is written.
         int i = FileName.indexOf("zzz");
         if (i >= 0) {
            mmF.ShowMessageBox("File name includes backup zzz prefix." + 
                      "\nUse Save As to provide a valid name\n\n");
            mmF.WasSaved = false;
            return;
         }
         String s = new StringBuilder("zzz").append(FileName).toString();
         File f2 = new File(dir, s);
         f2.delete();           // delete if exists, otherwise no result
         f1.renameTo(f2);
      }
      try {
         FL = new File(FullPath);
         // FileOutputStream creates or truncates the file, so the old contents are gone from here
         // on even if DoSave later fails.
         OS = new FileOutputStream(FL);
         OD = new DataOutputStream(OS);
         if (!FL.exists()) FL.createNewFile();
      }
      catch (IOException ioe) {
         Exception = true;
      }
      // DoSave runs only while Exception is clear. That covers the stream opening above and any
      // failure left over from earlier, because Save does not reset the flag.
      if (!Exception) DoSave();
      try {
         // Both streams are closed whatever happened, with close failures ignored.
         if (OD != null) OD.close();
         if (OS != null) OS.close();
      }
      catch (IOException ioe) {
      }
   }
   
   /**
    * Returns 2 if the file cannot be opened and 1 if its header markers do not match. Any run of
    * DoOpen ends with Exception set, so the final test then leaves 0. That holds whether the read
    * reached the end of the file or stopped partway, and 0 is the case in which set_name copies
    * the file name to mmF.
    */
   public int Open(boolean set_name) {
      int return_val = 0;
      BadHeader = false;
      Exception = false;
      Config = false;
      
      try {
         // A name with no dot gets .tmkr appended, and FullPath keeps the changed value. Only the
         // last path element is checked, so dots in folder names do not count.
         int i = new File(FullPath).getName().indexOf('.');
         if (i < 0) {
            String s = FullPath;
            FullPath = s + ".tmkr";
         }
         FL = new File(FullPath);
         IS = new FileInputStream(FL);
         ID = new DataInputStream(IS);
      }
      catch (IOException ioe) {
         Exception = true;
         return_val = 2;
      }
      if (!Exception) {
         if (!ReadHeaderOK()) {
            mmF.ShowMessageBox("This file is not a T/Maker file.\n");
            BadHeader = true;
            return_val = 1;
         }
      }
      if (!Exception && !BadHeader) DoOpen();
      try {
         if (ID != null) ID.close();
         if (IS != null) IS.close();
      }
      catch (IOException ioe) {
      }
      if (!BadHeader && !Exception) return_val = 1;
      if (set_name) {
         if (return_val == 0) {
            mmF.FileName = FL.getName();
         }
      }
      return return_val;
   }

// ************************************
   
   
   public boolean DoConfigLoad() {
                
      // Unlike DoOpen, this checks the header itself. A mismatch returns before any record is
      // read, with Exception still clear; otherwise the loop ends the same way as in DoOpen.
      boolean OK = false;
      try {
         if (!ReadHeaderOK()) return false;
         while (!Exception) {
            char tag = ID.readChar();
            if (tag == CONFIG1_TAG) ReadConfig1();
            else if (tag == FORMAT_TAG) ReadFormat();
            else if (tag == CONFIG_RECENT_FILE) ReadRecentFile();
            else if (tag == EXPIRE_TAG) ReadExpireTag();
            else if (tag == CONFIG_CLIP_DIRS) ReadClipboardDirs();
            else if (tag == CONFIG_SIZE_TAG) ReadFrameSize();
            else {
               Exception = true;
               return OK;
            }
         }
      }
      catch (IOException ioe) {
         Exception = true;
      }
      
      return OK;
   }
   
   /**
    * Reads the same four fields WriteConfig1 writes, in the same order: three booleans then a
    * char.
    */
   void ReadConfig1() {
      try {
         mmF.Assistors = ID.readBoolean();
         mmF.Assistors = true;                           // always on, stored value ignored
         mmF.Abbreviate = ID.readBoolean();
         mmF.Backup = ID.readBoolean();
         mmF.CsvChar = ID.readChar();
         if (mmF.CsvChar == 'q') mmF.CsvChar = ';';
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   void WriteConfig1() {
      try {
         OD.writeChar(CONFIG1_TAG);
         OD.writeBoolean(mmF.Assistors);
         OD.writeBoolean(mmF.Abbreviate);
         OD.writeBoolean(mmF.Backup);
         OD.writeChar(mmF.CsvChar);
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   void WriteRecentFiles() {
      int i = mmF.MaxRecentFiles;                   // written from last entry to first
      try {
         // Every slot is written, even an empty one; null entries go out as zero lengths. Because
         // records go out from last to first, slot 0 is the last one AddRecentFile receives on
         // loading.
         while (--i >= 0) {
            OD.writeChar(CONFIG_RECENT_FILE);
            WriteString(mmF.RecentPaths[i]);
            WriteString(mmF.RecentNames[i]);
         }
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   void ReadRecentFile() {
      String path = ReadString();
      String name = ReadString();
      // A path or name stored empty reads back as null, and the record is then dropped.
      if (path == null) return;
      if (name == null) return;
      mmF.AddRecentFile(path, name);
   }
   
   void WriteClipboardDirs() {
      try {
         OD.writeChar(CONFIG_CLIP_DIRS);
         WriteString(mmF.ExImOpenPath);
         WriteString(mmF.ExImSavePath);
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   /**
    * ReadString handles its own IOException, so no try block is needed here; an empty or null
    * folder comes back as null.
    */
   void ReadClipboardDirs() {
      mmF.ExImOpenPath = ReadString();
      mmF.ExImSavePath = ReadString();
   }
   
   void WriteFrameSize() {
      // The frame's bounds are stored as four shorts, in the order x, y, width, height.
      Rectangle r = mmF.getBounds();
      try {
         OD.writeChar(CONFIG_SIZE_TAG);
         OD.writeShort(r.x);
         OD.writeShort(r.y);
         OD.writeShort(r.width);
         OD.writeShort(r.height);
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }
   
   void ReadFrameSize() {
      Rectangle r = new Rectangle();
      try {
         r.x = ID.readShort();
         r.y = ID.readShort();
         r.width = ID.readShort();
         r.height = ID.readShort();
         // A top edge below 3 is raised to 3 before the bounds are applied; example: a stored y of
         // -20 opens the frame at y 3.
         if (r.y < 3) r.y = 3;
         mmF.setBounds(r);
      }
      catch (IOException ioe) {
         Exception = true;
      }
   }

   /**
    * Writes the header, Config1, formats, recent files, import/export folders and frame size in
    * that order, stopping at the first step that sets Exception.
    */
   public void DoConfigSave() {
                
      WriteHeader();
      if (Exception) return;
      WriteConfig1();
      if (Exception) return;
      WriteFormats();
      if (Exception) return;
      if (Exception) return;
      WriteRecentFiles();
      if (Exception) return;
      WriteClipboardDirs();
      if (Exception) return;
      WriteFrameSize();
   }
   
   public void SaveConfig() {
      Config = true;
      try {
         FL = new File(mmF.FullConfigPath);
         // The file is created if missing before the output stream opens it, and the stream
         // truncates an existing file.
         if (!FL.exists()) FL.createNewFile();
         OS = new FileOutputStream(FL);
         OD = new DataOutputStream(OS);
      }
      catch (IOException ioe) {
         Exception = true;
      }
      if (!Exception) DoConfigSave();
      try {
         if (OD != null) OD.close();
         if (OS != null) OS.close();
      }
      catch (IOException ioe) {
      }
   }
   
   /**
    * Returns 2 if the file cannot be opened. Otherwise DoConfigLoad ends either by setting
    * Exception or by returning early on a header mismatch. The final test therefore gives 1 for a
    * bad header and 0 once records were read; this path clears BadHeader but never sets it.
    */
   public int LoadConfig() {
      int return_val = 0;
      Config = true;
      BadHeader = false;
      Exception = false;
      
      try {
         FL = new File(mmF.FullConfigPath);
         // The absolute form of the path is written back to mmF.FullConfigPath, so later uses see
         // the resolved location.
         mmF.FullConfigPath = FL.getAbsolutePath();
         IS = new FileInputStream(FL);
         ID = new DataInputStream(IS);
      }
      catch (IOException ioe) {
         Exception = true;
         return_val = 2;
      }
      if (!Exception && !BadHeader) DoConfigLoad();
      try {
         if (ID != null) ID.close();
         if (IS != null) IS.close();
      }
      catch (IOException ioe) {
      }

      if (!BadHeader && !Exception) return_val = 1;
      return return_val;
   }

   

   
}                   // end mmFile class
