/*
 * Derives an 8-character uppercase hex check value from a 32-hex-digit key and a character buffer.
 * The constructor fills three 256-entry substitution tables and a 128-entry remapping table, then
 * calls init. init validates the inputs, remaps and pads the content, appends the decoded key
 * bytes in reverse order, and seeds the running state from the first nine key bytes. calKey feeds
 * every buffer character through calVarietyData, which mixes it into the state held in
 * varietyState, and folds the final state into szResultKey. Callers construct, call calKey, then
 * call getResultKey; reading before calKey yields eight zero chars.
 */
package com.cynevik.encrypt.SA2;

public class SA2 {
	/**
	 * Minimum size of contentBuf; content that still fits with the 16 appended key bytes gets a
	 * buffer of exactly this size.
	 */
	public final static int INIT_CONTENT_LEN = 12000;
	/**
	 * Number of hex characters the key must have; KEY_LEN / 2 (16) is the number of decoded key
	 * bytes used throughout init and calVarietyData.
	 */
	public final static int KEY_LEN = 32;
	/**
	 * Length of the result: four folded bytes, each written as two hex characters.
	 */
	public final static int RET_KEY_LEN = 8;
	
	private char[] substA;	//置换表
	private char[] substB;	//置换表
	private char[] substC;	//置换表
	private char[] substD;	//ASCII 到 EBCDIC 的映射表
	/**
	 * Owned working copy holding the remapped content, its padding and the reversed key bytes;
	 * only the first contentLen entries are meaningful and the rest stay zero.
	 */
	private char[] contentBuf = null;
	/**
	 * After init, entries 16 to 31 still hold the raw hex characters; calVarietyData never reads
	 * them because J always stays within 0 to 15.
	 */
	private char[] szKey = new char[KEY_LEN];	// 密钥表，初始化后前16个元素为由十六进制输入转换得到的密钥
	/**
	 * Grows in init, first through padding up to 32 and then by 16 for the key bytes, and then
	 * fixes how many buffer entries calKey processes.
	 */
	private int  contentLen = 0;
	/**
	 * Carries the running X, Y, Z, T, A, B, C and J values between calls to calVarietyData; it is
	 * never reset, so a second calKey continues from the state the first one left.
	 */
	private VarietyStruct varietyState = new VarietyStruct();	//cal牵涉到的变量
	private char[] szResultKey = new char[RET_KEY_LEN];	//计算结果返回8 bytes,16进制可视
	
	/**
	 * Builds the tables before calling init, because init reads substD while it remaps the
	 * content; any validation failure in init propagates out of the constructor as an Exception.
	 */
	public SA2(char[] szInitKey, char[] szContent) throws Exception{
		// Every entry is at most 0xFF, so a value read from this table can serve again as a byte
		// index into any of the 256-entry tables.
		substA = new char[256];
		substA[0] = 0x59; substA[1] = 0x5C; substA[2] = 0x10; substA[3] = 0xA4;
		substA[4] = 0x0D; substA[5] = 0xDF; substA[6] = 0x82; substA[7] = 0xF6;
		substA[8] = 0xFF; substA[9] = 0x3B; substA[10] = 0xEE; substA[11]= 0xD1;
		substA[12] = 0xE4;substA[13] = 0xB1;substA[14] = 0xB8; substA[15]= 0xA3;
		substA[16]= 0xE5; substA[17]= 0x74; substA[18]= 0x62; substA[19]= 0x45;
		substA[20]= 0x6D; substA[21]= 0x55; substA[22]= 0xB6; substA[23]= 0xEB;
		substA[24]= 0x7C; substA[25]= 0xE0; substA[26]= 0x88; substA[27]= 0xCE;
		substA[28]= 0x5D; substA[29]= 0xC6; substA[30]= 0xC3; substA[31]= 0x40;
		
		substA[32]= 0x41; substA[33]= 0x48; substA[34]= 0x64; substA[35]= 0xF2;
		substA[36]= 0x83; substA[37]= 0xE3; substA[38]= 0x02; substA[39]= 0x34;
		substA[40]= 0x42; substA[41]= 0x44; substA[42]= 0xF0; substA[43]= 0x9B;
		substA[44]= 0xE7; substA[45]= 0x2F; substA[46]= 0x95; substA[47]= 0x2B;
		substA[48]= 0x22; substA[49]= 0x85; substA[50]= 0x4A; substA[51]= 0x27;
		substA[52]= 0x8D; substA[53]= 0xFD; substA[54]= 0xEA; substA[55]= 0x9F;
		substA[56]= 0x76; substA[57]= 0xD9; substA[58]= 0x29; substA[59]= 0xA0;
		substA[60]= 0x26; substA[61]= 0x94; substA[62]= 0x21; substA[63]= 0xBF;

		substA[64]= 0xD4; substA[65]= 0x47; substA[66]= 0x14; substA[67]= 0x4F;
		substA[68]= 0x1B; substA[69]= 0x67; substA[70]= 0xA1; substA[71]= 0xFC;
		substA[72]= 0x07; substA[73]= 0x9C; substA[74]= 0x2E; substA[75]= 0x8E;
		substA[76]= 0x4E; substA[77]= 0x9E; substA[78]= 0x4B; substA[79]= 0x17;
		substA[80]= 0xC5; substA[81]= 0x6B; substA[82]= 0x5B; substA[83]= 0x35;
		substA[84]= 0xE6; substA[85]= 0x2D; substA[86]= 0xE2; substA[87]= 0x0A;
		substA[88]= 0xD0; substA[89]= 0xD5; substA[90]= 0x0C; substA[91]= 0x77;
		substA[92]= 0xCC; substA[93]= 0x9D; substA[94]= 0x30; substA[95]= 0x36;
		
		substA[96]= 0x19; substA[97]= 0x1A; substA[98]= 0x60; substA[99]= 0x80;
		substA[100]= 0xF5;substA[101]= 0xED;substA[102]= 0x4C;substA[103]= 0x20;
		substA[104]= 0x23;substA[105]= 0x25;substA[106]= 0xA7;substA[107]= 0x78;
		substA[108]= 0x52;substA[109]= 0xD2;substA[110]= 0x72;substA[111]= 0xF8;
		substA[112]= 0xDE;substA[113]= 0x69;substA[114]= 0xE8;substA[115]= 0x4D;
		substA[116]= 0xF1;substA[117]= 0x24;substA[118]= 0x09;substA[119]= 0x5F;
		substA[120]= 0xC9;substA[121]= 0x16;substA[122]= 0x6A;substA[123]= 0xA6;
		substA[124]= 0xBA;substA[125]= 0xCD;substA[126]= 0x03;substA[127]= 0x7B;
		
		substA[128]= 0x1D;substA[129]= 0xB0;substA[130]= 0x81;substA[131]= 0x53;
		substA[132]= 0xAF;substA[133]= 0xC7;substA[134]= 0xB7;substA[135]= 0xC8;
		substA[136]= 0x7D;substA[137]= 0xB3;substA[138]= 0x6C;substA[139]= 0x38;
		substA[140]= 0xFE;substA[141]= 0x01;substA[142]= 0xA5;substA[143]= 0x8C;
		substA[144]= 0x89;substA[145]= 0x1C;substA[146]= 0x79;substA[147]= 0x93;
		substA[148]= 0x2A;substA[149]= 0xC2;substA[150]= 0x13;substA[151]= 0x5E;
		substA[152]= 0x3C;substA[153]= 0xAE;substA[154]= 0xC0; substA[155]= 0x00;
		substA[156]= 0x84;substA[157]= 0xD8;substA[158]= 0xBB;substA[159]= 0x65;
		
		substA[160]= 0xAA;substA[161]= 0xEF;substA[162]= 0x7F;substA[163]= 0xFA;
		substA[164]= 0x71;substA[165]= 0xB5;substA[166]= 0xA9;substA[167]= 0x06;
		substA[168]= 0xD7;substA[169]= 0x43;substA[170]= 0x50;substA[171]= 0x99;
		substA[172]= 0x61;substA[173]= 0x7A;substA[174]= 0x90;substA[175]= 0xEC;
		substA[176]= 0xDC;substA[177]= 0xC1;substA[178]= 0x15;substA[179]= 0xCB;
		substA[180]= 0x1E;substA[181]= 0xDA;substA[182]= 0xC4;substA[183]= 0x32;
		substA[184]= 0x05;substA[185]= 0x0B;substA[186]= 0x8A;substA[187]= 0x1F;
		substA[188]= 0x58;substA[189]= 0x66;substA[190]= 0x12;substA[191]= 0x18;
		
		substA[192]= 0x11;substA[193]= 0xB2;substA[194]= 0x73;substA[195]= 0x39;
		substA[196]= 0x51;substA[197]= 0x87;substA[198]= 0xCF;substA[199]= 0x04;
		substA[200]= 0x46;substA[201]= 0x8B;substA[202]= 0x2C;substA[203]= 0x75;
		substA[204]= 0xF7;substA[205]= 0xAC;substA[206]= 0xA8;substA[207]= 0x3D;
		substA[208]= 0x3A;substA[209]= 0x68;substA[210]= 0x3E;substA[211]= 0x5A;
		substA[212]= 0x96;substA[213]= 0x08;substA[214]= 0x70;substA[215]= 0x6E;
		substA[216]= 0xD3;substA[217]= 0x7E;substA[218]= 0x31;substA[219]= 0xFB;
		substA[220]= 0x0E;substA[221]= 0xA2;substA[222]= 0xE9;substA[223]= 0xAD;
		
		substA[224]= 0x63;substA[225]= 0xB4;substA[226]= 0x8F;substA[227]= 0xBE;
		substA[228]= 0x37;substA[229]= 0xDD;substA[230]= 0xF3;substA[231]= 0x3F;
		substA[232]= 0x92;substA[233]= 0x54;substA[234]= 0x0F;substA[235]= 0xAB;
		substA[236]= 0x28;substA[237]= 0xBC;substA[238]= 0x91;substA[239]= 0x86;
		substA[240]= 0x9A;substA[241]= 0xD6;substA[242]= 0xB9;substA[243]= 0x97;
		substA[244]= 0x49;substA[245]= 0xF9;substA[246]= 0x98;substA[247]= 0xE1;
		substA[248]= 0xF4;substA[249]= 0x33;substA[250]= 0x56;substA[251]= 0xCA;
		substA[252]= 0xDB;substA[253]= 0x57;substA[254]= 0xBD;substA[255]= 0x6F;
		
		
		// Indexed by byte values 0 to 255 in rounds 2 and Y1; like substA, it holds only values up
		// to 0xFF.
		substB = new char[256];
		substB[0] = 0x4C;substB[1] = 0x19;substB[2] = 0xA2;substB[3] = 0x66;
		substB[4] = 0x5F;substB[5] = 0x15;substB[6] = 0x6E;substB[7] = 0xD3;
		substB[8] = 0x69;substB[9] = 0x6C;substB[10]= 0xD0;substB[11]= 0x52;
		substB[12]= 0x9C;substB[13]= 0xA3;substB[14]= 0x6A;substB[15]= 0xED;
		substB[16]= 0x11;substB[17]= 0x2A;substB[18]= 0xF1;substB[19]= 0xB4;
		substB[20]= 0x3F;substB[21]= 0xE4;substB[22]= 0x84;substB[23]= 0xB2;
		substB[24]= 0x1B;substB[25]= 0xB3;substB[26]= 0x43;substB[27]= 0xB7;
		substB[28]= 0xA5;substB[29]= 0xC5;substB[30]= 0x8C;substB[31]= 0x60;
		
		substB[32]= 0x85;substB[33]= 0x93;substB[34]= 0x35;substB[35]= 0x31;
		substB[36]= 0x7C;substB[37]= 0x94;substB[38]= 0xCE;substB[39]= 0xF3;
		substB[40]= 0x2D;substB[41]= 0xD5;substB[42]= 0x54;substB[43]= 0x24;
		substB[44]= 0xF4;substB[45]= 0x1F;substB[46]= 0x73;substB[47]= 0x01;
		substB[48]= 0x22;substB[49]= 0x8F;substB[50]= 0x83;substB[51]= 0x12;
		substB[52]= 0x07;substB[53]= 0xB0;substB[54]= 0x3A;substB[55]= 0x98;
		substB[56]= 0x47;substB[57]= 0x37;substB[58]= 0xBE;substB[59]= 0x91;
		substB[60]= 0xAB;substB[61]= 0x3D;substB[62]= 0x46;substB[63]= 0x1D;
		
		substB[64]= 0xF7;substB[65]= 0x96;substB[66]= 0x67;substB[67]= 0x34;
		substB[68]= 0x10;substB[69]= 0xE7;substB[70]= 0xAE;substB[71]= 0xD8;
		substB[72]= 0xA1;substB[73]= 0x03;substB[74]= 0x87;substB[75]= 0xD4;
		substB[76]= 0xF6;substB[77]= 0x13;substB[78]= 0x78;substB[79]= 0x6D;
		substB[80]= 0x53;substB[82]= 0x90;substB[83]= 0x0A;substB[84]= 0x17;
		substB[85]= 0x25;substB[86]= 0x82;substB[87]= 0xE9;substB[88]= 0xC0;
		substB[89]= 0xBC;substB[90]= 0x0B;substB[91]= 0x55;substB[92]= 0xA0;
		substB[93]= 0x21;substB[94]= 0x68;substB[95]= 0xE8;substB[96]= 0xFE;
		
		substB[97]= 0x36;substB[98]= 0x02;substB[99]= 0x75;substB[100]= 0x6B;
		substB[101]= 0x56;substB[102]= 0x89;substB[103]= 0xAC;substB[104]= 0xC4;
		substB[105]= 0x0F;substB[106]= 0xDD;substB[107]= 0x44;substB[108]= 0x76;
		substB[109]= 0x0C;substB[110]= 0x62;substB[111]= 0xB5;substB[112]= 0x4B;
		substB[113]= 0xF9;substB[114]= 0xC8;substB[115]= 0x86;substB[116]= 0x20;
		substB[117]= 0xFA;substB[118]= 0xAA;substB[119]= 0x28;substB[120]= 0xF0;
		substB[121]= 0x29;substB[122]= 0x9F;substB[123]= 0x58;substB[124]= 0x80;
		substB[125]= 0xFC;substB[126]= 0xCA;substB[127]= 0xB1;

		
		substB[128]= 0x7F;substB[129]= 0xE3;substB[130]= 0xDE;substB[131]= 0xCD;
		substB[132]= 0x1A;substB[133]= 0x2F;substB[134]= 0x71;substB[135]= 0x8E;
		substB[136]= 0xEB;substB[137]= 0xEE;substB[138]= 0xD1;substB[139]= 0x97;
		substB[140]= 0xA6;substB[141]= 0x61;substB[142]= 0xF8;substB[143]= 0x92;
		substB[144]= 0xBA;substB[145]= 0x5A;substB[146]= 0x3B;substB[147]= 0x5E;
		substB[148]= 0x57;substB[149]= 0x1E;substB[150]= 0x23;substB[151]= 0x30;
		substB[152]= 0xC2;substB[153]= 0x88;substB[154]= 0xB6;substB[155]= 0xA9;
		substB[156]= 0x95;substB[157]= 0x8B;substB[158]= 0xBF;substB[159]= 0x7A;
		
		substB[160]= 0x45;substB[161]= 0x4E;substB[162]= 0x3C;substB[163]= 0xC1;
		substB[164]= 0x72;substB[165]= 0x1C;substB[166]= 0x41;substB[167]= 0xD9;
		substB[168]= 0x0E;substB[169]= 0xEC;substB[170]= 0x2C;substB[171]= 0x48;
		substB[172]= 0xB9;substB[173]= 0x70;substB[174]= 0x7B;substB[175]= 0x4D;
		substB[176]= 0xD2;substB[177]= 0x77;substB[178]= 0xD7;substB[179]= 0x9B;
		substB[180]= 0xBD;substB[181]= 0x09;substB[182]= 0x5B;substB[183]= 0xEA;
		substB[184]= 0x74;substB[185]= 0x9E;substB[186]= 0x59;substB[187]= 0x40;
		substB[188]= 0x18;substB[189]= 0xEF;substB[190]= 0xB8;substB[191]= 0x06;
		
		substB[192]= 0xAF;substB[193]= 0xC6;substB[194]= 0x2E;substB[195]= 0xDA;
		substB[196]= 0xD6;substB[197]= 0xE2;substB[198]= 0x4F;substB[199]= 0x16;
		substB[200]= 0x3E;substB[201]= 0x42;substB[202]= 0x99;substB[203]= 0x26;
		substB[204]= 0xA7;substB[205]= 0xFD;substB[206]= 0xC7;substB[207]= 0xDC;
		substB[208]= 0x2B;substB[209]= 0xCF;substB[210]= 0xE0;substB[211]= 0x79;
		substB[212]= 0xC9;substB[213]= 0xA8;substB[214]= 0x4A;substB[215]= 0xBB;
		substB[216]= 0x05;substB[217]= 0x8A;substB[218]= 0x50;substB[219]= 0xC3;
		substB[220]= 0xE5;substB[221]= 0xFB;substB[222]= 0xCC;substB[223]= 0x51;
		
		substB[224]= 0x5D;substB[225]= 0xDB;substB[226]= 0x6F;substB[227]= 0x7E;
		substB[228]= 0x33;substB[229]= 0x0D;substB[230]= 0x32;substB[231]= 0x39;
		substB[232]= 0x38;substB[233]= 0xF5;substB[234]= 0x27;substB[235]= 0x49;
		substB[236]= 0xFF;substB[237]= 0x04;substB[238]= 0xCB;substB[239]= 0xDF;
		substB[240]= 0x81;substB[241]= 0x65;substB[242]= 0xF2;substB[243]= 0x9A;
		substB[244]= 0xAD;substB[245]= 0xA4;substB[246]= 0x63;substB[247]= 0xE1;
		substB[248]= 0x8D;substB[249]= 0x14;substB[250]= 0x9D;substB[251]= 0xE6;
		substB[252]= 0x08;substB[253]= 0x64;substB[254]= 0x7D;substB[255]= 0x5C;

		
		// Indexed by byte values in round 3 and for Y2; all values are at most 0xFF.
		substC = new char[256];
		substC[0] = 0x5A;substC[1] = 0x45;substC[2] = 0xA2;substC[3] = 0x03;
		substC[4] = 0xCA;substC[5] = 0x6F;substC[6] = 0x34;substC[7] = 0xEB;
		substC[8] = 0x7E;substC[9] = 0x35;substC[10]= 0x0A;substC[11]= 0xC5;
		substC[12]= 0xC7;substC[13]= 0x0D;substC[14]= 0x25;substC[15]= 0x88;
		substC[16]= 0x8C;substC[17]= 0x16;substC[18]= 0xFB;substC[19]= 0xC6;
		substC[20]= 0xB9;substC[21]= 0x9B;substC[22]= 0x99;substC[23]= 0xDF;
		substC[24]= 0x87;substC[25]= 0xE0;substC[26]= 0x13;substC[27]= 0xD6;
		substC[28]= 0xE2;substC[29]= 0x92;substC[30]= 0x3C;substC[31]= 0xE1;
		
		substC[32]= 0x78;substC[33]= 0x69;substC[34]= 0x3F;substC[35]= 0x0F;
		substC[36]= 0xBC;substC[37]= 0x9F;substC[38]= 0x8B;substC[39]= 0x9A;
		substC[40]= 0x82;substC[41]= 0x5F;substC[42]= 0x8F;substC[43]= 0x57;
		substC[44]= 0x31;substC[45]= 0x19;substC[46]= 0xF6;substC[47]= 0xA9;
		substC[48]= 0x9D;substC[49]= 0x7C;substC[50]= 0xB8;substC[51]= 0x6D;
		substC[52]= 0xB3;substC[53]= 0xF1;substC[54]= 0xC4;substC[55]= 0x80;
		substC[56]= 0x5E;substC[57]= 0x27;substC[58]= 0xD5;substC[59]= 0x5D;
		substC[60]= 0xA3;substC[61]= 0x9C;substC[62]= 0x65;substC[63]= 0x64;
		
		substC[64]= 0xAF;substC[65]= 0x24;substC[66]= 0x15;substC[67]= 0x84;
		substC[68]= 0x04;substC[69]= 0x6B;substC[70]= 0xF3;substC[71]= 0xAA;
		substC[72]= 0xCF;substC[73]= 0x18;substC[74]= 0x14;substC[75]= 0x50;
		substC[76]= 0xD0;substC[77]= 0x67;substC[78]= 0xB7;substC[79]= 0x0E;
		substC[80]= 0x01;substC[81]= 0xE4;substC[82]= 0xAC;substC[83]= 0x71;
		substC[84]= 0x83;substC[85]= 0xC9;substC[86]= 0x1C;substC[87]= 0xFF;
		substC[88]= 0x2E;substC[89]= 0x46;substC[90]= 0xF9;substC[91]= 0x29;
		substC[92]= 0x7D;substC[93]= 0x53;substC[94]= 0x07;substC[95]= 0xC1;
		
		substC[96]= 0x6E;substC[97]= 0xF4;substC[98]= 0x54;substC[99]= 0x1A;
		substC[100]= 0xB6;substC[101]= 0x02;substC[102]= 0x26;substC[103]= 0xD2;
		substC[104]= 0x1F;substC[105]= 0x1B;substC[106]= 0xAD;substC[107]= 0x51;
		substC[108]= 0xCD;substC[109]= 0x05;substC[110]= 0xE6;substC[111]= 0xE7;
		substC[112]= 0x89;substC[113]= 0xD3;substC[114]= 0x8E;substC[115]= 0xAB;
		substC[116]= 0x77;substC[117]= 0xDA;substC[118]= 0x75;substC[119]= 0x20;
		substC[120]= 0xA1;substC[121]= 0x4E;substC[122]= 0x79;substC[123]= 0x56;
		substC[124]= 0x6A;substC[125]= 0xBF;substC[126]= 0x0B;substC[127]= 0x06;
		
		substC[128]= 0x2F;substC[129]= 0xC2;substC[130]= 0xE3;substC[131]= 0x44;
		substC[132]= 0xBE;substC[133]= 0x85;substC[134]= 0x42;substC[135]= 0xF8;
		substC[136]= 0x96;substC[137]= 0x41;substC[138]= 0x4D; substC[139]= 0x00;
		substC[140]= 0xA0;substC[141]= 0xA6;substC[142]= 0x5B;substC[143]= 0xEA;
		substC[144]= 0x09;substC[145]= 0x55;substC[146]= 0x10;substC[147]= 0xB4;
		substC[148]= 0x49;substC[149]= 0x4A;substC[150]= 0xDC;substC[151]= 0x47;
		substC[152]= 0x4F;substC[153]= 0xA4;substC[154]= 0xBA;substC[155]= 0x48;
		substC[156]= 0x93;substC[157]= 0xE5;substC[158]= 0x12;substC[159]= 0x3D;
		
		substC[160]= 0x7A;substC[161]= 0x40;substC[162]= 0x32;substC[163]= 0xD8;
		substC[164]= 0xFC;substC[165]= 0xCC;substC[166]= 0xA8;substC[167]= 0x23;
		substC[168]= 0xDD;substC[169]= 0xF0;substC[170]= 0x39;substC[171]= 0x68;
		substC[172]= 0x4B;substC[173]= 0xEC;substC[174]= 0x36;substC[175]= 0xFD;
		substC[176]= 0x60;substC[177]= 0xB0;substC[178]= 0x1D;substC[179]= 0x5C;
		substC[180]= 0x6C;substC[181]= 0x90;substC[182]= 0x2D;substC[183]= 0x8A;
		substC[184]= 0x91;substC[185]= 0x2A;substC[186]= 0x3B;substC[187]= 0x28;
		substC[188]= 0x63;substC[189]= 0x66;substC[190]= 0x70;substC[191]= 0xDE;
		
		substC[192]= 0x97;substC[193]= 0xE9;substC[194]= 0x74;substC[195]= 0xD9;
		substC[196]= 0xB1;substC[197]= 0x95;substC[198]= 0x38;substC[199]= 0x0C;
		substC[200]= 0xD1;substC[201]= 0xEF;substC[202]= 0x73;substC[203]= 0xFA;
		substC[204]= 0x52;substC[205]= 0x33;substC[206]= 0x22; substC[207]= 0x2B;
		substC[208]= 0x08;substC[209]= 0x62;substC[210]= 0xBD;substC[211]= 0x43;
		substC[212]= 0x9E;substC[213]= 0xDB;substC[214]= 0xF7;substC[215]= 0x98;
		substC[216]= 0x3E;substC[217]= 0x3A;substC[218]= 0x17;substC[219]= 0x11;
		substC[220]= 0x86;substC[221]= 0x4C;substC[222]= 0x76;substC[223]= 0xCE;
						
		substC[224]= 0xFE;substC[225]= 0xA7;substC[226]= 0xB2;substC[227]= 0x7B;
		substC[228]= 0xBB;substC[229]= 0x59;substC[230]= 0x58;substC[231]= 0xF2;
		substC[232]= 0x2C;substC[233]= 0xEE;substC[234]= 0xA5;substC[235]= 0x61;
		substC[236]= 0x30;substC[237]= 0xAE;substC[238]= 0xC3;substC[239]= 0x72;
		substC[240]= 0x94;substC[241]= 0x8D;substC[242]= 0x37;substC[243]= 0x21;
		substC[244]= 0xD4;substC[245]= 0xC8;substC[246]= 0x81;substC[247]= 0xD7;
		substC[248]= 0xC0;substC[249]= 0xB5;substC[250]= 0xF5;substC[251]= 0x1E;
		substC[252]= 0xED;substC[253]= 0xCB;substC[254]= 0x7F;substC[255]= 0xE8;
		
		
		// Indexed directly by a content character code, which is why init rejects any code of 128
		// or more before the lookup.
		substD = new char[128];
		substD[0x00]= 0;substD[0x01]= 1;substD[0x02]= 2;substD[0x03]= 3;
		substD[0x04]= '7';substD[0x05]= '-';substD[0x06]= '.';substD[0x07]= 0;//SA
		substD[0x08]= 0x16;substD[0x09]= 0x05;substD[0x0A]= '%';substD[0x0B]= 0x0B;
		substD[0x0C]= 0x0C;substD[0x0D]= 0x0D;substD[0x0E]= 0x0E;substD[0x0F]= 0x0F;
	
		substD[0x10]= 0x10;substD[0x11]= 0x11;substD[0x12]= 0x12;substD[0x13]= 0;
		substD[0x14]= '<'; substD[0x15]= '=';substD[0x16]= '2';substD[0x17]= '&';//SA
		substD[0x18]= 0x18;substD[0x19]= 0x19;substD[0x1A]= '?';substD[0x1B]= '\'';
		substD[0x1C]= '"';substD[0x1D]= 0;substD[0x1E]= '5';substD[0x1F]= 0;//SA
	
		substD[0x20]= '@';substD[0x21]= 'Z';substD[0x22]= 0x7F;substD[0x23]= 0x7B;
		substD[0x24]= '[';substD[0x25]= 'l';substD[0x26]= 'P';substD[0x27]= 0x7D;
		substD[0x28]= 'M';substD[0x29]= ']';substD[0x2A]= '\\';substD[0x2B]= 'N';
		substD[0x2C]= 'k';substD[0x2D]= '`';substD[0x2E]= 'K';substD[0x2F]= 'a';
	
		substD[0x30]= 0xF0;substD[0x31]= 0xF1;substD[0x32]= 0xF2;substD[0x33]= 0xF3;
		substD[0x34]= 0xF4;substD[0x35]= 0xF5;substD[0x36]= 0xF6;substD[0x37]= 0xF7;
		substD[0x38]= 0xF8;substD[0x39]= 0xF9;substD[0x3A]= 'z';substD[0x3B]= '^';
		substD[0x3C]= 'L';substD[0x3D]= '~';substD[0x3E]= 'n';substD[0x3F]= 'o';

		substD[0x40]= 0x7C;substD[0x41]= 0xC1;substD[0x42]= 0xC2;substD[0x43]= 0xC3;
		substD[0x44]= 0xC4;substD[0x45]= 0xC5;substD[0x46]= 0xC6;substD[0x47]= 0xC7;
		substD[0x48]= 0xC8;substD[0x49]= 0xC9;substD[0x4A]= 0xD1;substD[0x4B]= 0xD2;
		substD[0x4C]= 0xD3;substD[0x4D]= 0xD4;substD[0x4E]= 0xD5;substD[0x4F]= 0xD6;
	
		substD[0x50]= 0xD7;substD[0x51]= 0xD8;substD[0x52]= 0xD9;substD[0x53]= 0xE2;
		substD[0x54]= 0xE3;substD[0x55]= 0xE4;substD[0x56]= 0xE5;substD[0x57]= 0xE6;
		substD[0x58]= 0xE7;substD[0x59]= 0xE8;substD[0x5A]= 0xE9;substD[0x5B]= 0;//SA
		substD[0x5C]= 0;substD[0x5D]= 0;substD[0x5E]= 0;substD[0x5F]= 'm';//SA

		substD[0x60]= 0;substD[0x61]= 0xC1;substD[0x62]= 0xC2;substD[0x63]= 0xC3;
		substD[0x64]= 0xC4;substD[0x65]= 0xC5;substD[0x66]= 0xC6;substD[0x67]= 0xC7;
		substD[0x68]= 0xC8;substD[0x69]= 0xC9;substD[0x6A]= 0xD1;substD[0x6B]= 0xD2;
		substD[0x6C]= 0xD3;substD[0x6D]= 0xD4;substD[0x6E]= 0xD5;substD[0x6F]= 0xD6;
	
		substD[0x70]= 0xD7;substD[0x71]= 0xD8;substD[0x72]= 0xD9;substD[0x73]=0xE2;
		substD[0x74]= 0xE3;substD[0x75]= 0xE4;substD[0x76]= 0xE5;substD[0x77]= 0xE6;
		substD[0x78]= 0xE7;substD[0x79]= 0xE8;substD[0x7A]= 0xE9;substD[0x7B]= 0xC0;
		substD[0x7C]= 'O';substD[0x7D]= 0xD0;substD[0x7E]= 0;substD[0x7F]= 0;
		
		
		init(szInitKey, szContent);
	}
	
	
	/**
	 * Copies min(size, chS.length) elements from the start of chS into the start of chD; for
	 * example, size 32 with a 20-element source copies 20. It returns null without copying when
	 * size is zero or negative or chS is null or empty, and it does not check chD's length, so a
	 * short destination throws ArrayIndexOutOfBoundsException.
	 */
	public char[] memcpy(char chD[], char[] chS, int size) throws Exception{
		if (size <= 0) return null;
		if (chS == null) return null;
		int len = chS.length; 
		if (len <= 0) return null; 
		if (size < len) len = size;
		for (int i = 0; i < len; i++){
			chD[i] = chS[i];
		}
		return chD;
	}
	
	/**
	 * Same copy rule as the other overload, but writes starting at chD[seek]; init calls it with
	 * the same array as source and destination to duplicate a prefix.
	 */
	public char[] memcpy(char chD[], int seek, char[] chS, int size) throws Exception{
		if (size <= 0) return null;
		if (chS == null) return null;
		int len = chS.length; 
		if (len <= 0) return null; 
		if (size < len) len = size;
		for (int i = 0; i < len; i++){
			chD[seek + i] = chS[i];
		}
		return chD;
	}
	
	/**
	 * Accepts only the digits and the uppercase letters A to F, so 'B' gives 11; any other
	 * character, lowercase included, returns the sentinel 16, which init turns into an exception.
	 */
	private char hexDigitValue(char ch){
		if (ch >= '0' && ch <= '9'){
			return (char)(ch - '0');
		}
		else if (ch >= 'A' && ch <= 'F'){
			return (char)(ch - 'A' + 10);
		}
		else{
			return (char)16;
		}
	}
	
	/**
	 * Inverse of hexDigitValue: 0 to 9 become '0' to '9' and 10 to 15 become 'A' to 'F', so 12
	 * gives 'C'. The digit branch always yields at least '0', so ctemp is zero only when the input
	 * is outside 0 to 9, and values above 15 return char 0.
	 */
	private char hexDigitChar(char c){
		int ctemp = 0;
		int ch = c;
		if (ch >= 0 && ch <= 9){
			ctemp = ch + '0';
		}
		if (ctemp == 0){		
			if ((ch >= 10) && (ch <= 15)){
				ctemp = ch + 'A' - 10;
			}
		}
		return (char)ctemp;
	}
	
	/**
	 * Runs once from the constructor in a fixed order: validate, copy the content and key, remap
	 * and pad the content, decode the key and append it reversed, and finally seed varietyState.
	 */
	private void init(char[] szInitKey, char[] szContent) throws Exception{
		int i, j;
		int high,low;
		
		// A key must be exactly 32 characters long, and the content must be non-empty, or an
		// Exception is thrown before any state changes.
		if (szInitKey == null || szInitKey.length <= 0 ){
			throw new Exception("SA2 Init error: The key is empty!");
		}
		if (szInitKey.length != KEY_LEN){
			throw new Exception("SA2 Init error: The key length must be "+String.valueOf(KEY_LEN)+".");
		}
		if (szContent == null || szContent.length <= 0){
			throw new Exception("SA2 Init error: The content is empty!");
		}
		
		//1.为szContent 分配副本空间
		contentLen = szContent.length;
		// Allocates contentLen + 16 slots when that exceeds 12000, which leaves exactly enough
		// room for the content plus the appended key bytes; content padded up to 32 needs only 48
		// slots.
		if (contentLen + KEY_LEN / 2 <= INIT_CONTENT_LEN){
			contentBuf = new char[INIT_CONTENT_LEN];
		}
		else{
			contentBuf = new char[contentLen + KEY_LEN / 2];
		}
		memcpy(contentBuf, szContent, contentLen);
		
		//2.将输入的密钥拷贝到本类
		memcpy(szKey, szInitKey, KEY_LEN);
		
		//3.变换contentBuf，内容不足32时用0xF0补足
		for (i = 0; i < contentLen; i++){
			//a.判断密文是否存在非法字符
			switch(contentBuf[i]){
				// These character codes are refused outright, even though they are below 128 and
				// would have a substD entry.
				case 7: case 9: case 29: case 31:	//有特殊含义（响铃、制表、跳行）
				case 91: case 92: case 93: case 94://(比较运算?:):有特殊含义
				case 96: case 126: case 127://(位异或)有特殊含义:不允许输入
					throw new Exception("SA2 Init error: current content contains illeger characters!");
			}
			// char is unsigned, so this single upper-bound check is enough to keep the substD
			// lookup in range.
			if (contentBuf[i] >= substD.length){
				throw new Exception("SA2 Init error: current content contains illeger characters!");
			}
			// Remaps in place, so from here on contentBuf holds substD values rather than the
			// caller's characters.
			contentBuf[i] = substD[contentBuf[i]];
		}
		// Pads short content to exactly 32 by repeated doubling. For a length of 3: at i = 4 slot
		// 3 is filled with 0xF0 and the first 4 entries are copied to 4 to 7 (length 8); at 8 and
		// 16 the buffer doubles again to 32; at 32 nothing changes. Content longer than 32 is left
		// as it is.
		for (i = 2; i <= 32; i *= 2){
			if (contentLen <= i){ //内容长度不足
				for (j = contentLen; j < i; j++){
					contentBuf[j] = (char)0xF0;
				}
				if (i <= 16){	//复制前半段，长度加倍
					// The source range 0 to i-1 and the destination range i to 2i-1 do not
					// overlap, so the forward copy duplicates the prefix intact.
					memcpy(contentBuf, i, contentBuf, i);
					contentLen = i * 2;
				}
				else {//i = 32
					// Reached only when the length was 17 to 32; the loop above has already filled
					// up to index 31 with 0xF0.
					contentLen = i;
				}
			}
		}
		
		//b.将十六进制密钥转换为16字节，并反向追加到contentBuf末尾
		char[] reversedKey = new char[KEY_LEN / 2];
		// Decodes in place: step i writes szKey[i] only after reading szKey[2i] and szKey[2i+1],
		// and later steps read indices from 2i+2 upward, so no unread hex character is
		// overwritten. The pair "12" becomes 0x12 = 18.
		for (i = 0; i < KEY_LEN / 2; i++){
			high = hexDigitValue(szKey[i * 2]);
			low = hexDigitValue(szKey[i * 2 + 1]);
			// A single invalid character anywhere in the 32 aborts construction after the content
			// has already been copied and remapped.
			if (high == 16 || low == 16){
				throw new Exception("SA2 Init error: please re-set key!");
			}
			szKey[i] = (char)(high * 16 + low);//szKey[0~15]中为真实密钥
			// Stores the bytes back to front, so decoded byte 0 lands in the last slot of
			// reversedKey.
			reversedKey[KEY_LEN / 2 - 1 - i] = szKey[i];
		}
		// Appends the 16 key bytes straight after the padded content; a 3-character input ends up
		// with 32 + 16 = 48 entries to process.
		memcpy(contentBuf, contentLen, reversedKey, KEY_LEN / 2);
		contentLen += KEY_LEN / 2;
		
		// Seeds X from key bytes 0, 3 and 6, Y from 1, 4 and 7, and Z from 2, 5 and 8, then starts
		// J at 9; all of these are decoded bytes in the range 0 to 255.
		varietyState.set_x1(szKey[0]);
		varietyState.set_x2(szKey[3]);
		varietyState.set_x3(szKey[6]);
		varietyState.set_y1(szKey[1]);
		varietyState.set_y2(szKey[4]);
		varietyState.set_y3(szKey[7]);
		varietyState.set_z1(szKey[2]);
		varietyState.set_z2(szKey[5]);
		varietyState.set_z3(szKey[8]);
		varietyState.set_j((char)9);
	}
	
	/**
	 * Processes the buffer strictly in order, because each call to calVarietyData depends on the
	 * state left by the one before. It then packs the state into szResultKey; calling it again
	 * continues from the current state rather than starting over.
	 */
	public void calKey(){
		int i;
		//1. 循环处理每个缓冲区字符
		for (i = 0; i < contentLen; i++){
			calVarietyData(contentBuf[i]);
		}
		
		//2. 根据计算数据结果得到最终密钥
		char[] szTemp = new char[4];
		char x1, y2, z3;
		x1 = varietyState.get_x1();
		y2 = varietyState.get_y2();
		z3 = varietyState.get_z3();
		// Folds the nine state bytes into four: the diagonal X1, Y2 and Z3 form byte 0, and the
		// other six are paired into bytes 1 to 3.
		szTemp[0] = (char)(x1 ^ y2 ^ z3);
		
		char y1, z2;
		y1 = varietyState.get_y1();
		z2 = varietyState.get_z2();
		szTemp[1] = (char)(y1 ^ z2);
		
		char z1, x3;
		z1 = varietyState.get_z1();
		x3 = varietyState.get_x3();
		szTemp[2] = (char)(z1 ^ x3);
		
		char x2,y3;
		x2 = varietyState.get_x2();
		y3 = varietyState.get_y3();
		szTemp[3] = (char)(x2 ^ y3);
		
		// Writes each folded byte as two uppercase hex characters, high nibble first, so 0x3C
		// becomes '3','C'; every byte is at most 255, so both nibbles fall within 0 to 15.
		for (i = 0; i < 4; i++){
			int ch = szTemp[i] / 16;
			szResultKey[i * 2] = hexDigitChar((char)ch);
			ch = szTemp[i] % 16;
			szResultKey[i * 2 + 1] = hexDigitChar((char)ch);
		}
	}
	
	/**
	 * Returns a fresh copy, so a caller that changes the returned array does not affect
	 * szResultKey.
	 */
	public char[] getResultKey(){
		char[] chRetKey = new char[RET_KEY_LEN];
		for (int i = 0; i < RET_KEY_LEN; i++){
			chRetKey[i] = szResultKey[i];
		}
		return chRetKey;
	}	
	
	
	/**
	 * Mixes one buffer character into the state. Three rounds each update T, use A as scratch,
	 * advance J, and replace one Z value through a table; three further steps then derive new Y
	 * and X values from those new Z values. Every operand is below 256, so adding or subtracting
	 * 256 once keeps each result in 0 to 255.
	 */
	private void calVarietyData(char ch){
		int temp;//临时运算的结果
		int k;
		
		//大变换1
		temp = varietyState.get_z1() + ch;	//Z1 + BUF[i]
		// Addition modulo 256: Z1 = 0xF0 with ch = 0x20 gives 0x110, so T1 becomes 0x10.
		if (temp < 256){
			k = temp; 
		}
		else{ 
			k = temp - 256;
		}
		varietyState.set_t1((char)k);	//T1
		
		// J is always within 0 to 15, so the key lookup reads only the 16 decoded key bytes.
		k = varietyState.get_t1() ^ szKey[varietyState.get_j()];
		varietyState.set_a((char)k);	//(T1 XOR key[J]) ->A

		temp = varietyState.get_a() + varietyState.get_y1();	//A + Y1
		if (temp < 256){
			k = temp; 
		}
		else{ 
			k = temp - 256;
		}
		varietyState.set_a((char)k);
		// C records whether A + Y1 wrapped, and that decides whether J advances by one or by two.
		if (temp < 256){ 
			k = 0; 
		}
		else{ 
			k = 1;
		}
		varietyState.set_c((char)k);	//C
		
		// J advances by 1 + C, modulo 16; for example, J = 15 with C = 1 gives 17, which wraps to
		// 1.
		temp = varietyState.get_j() + varietyState.get_c() + 1;	//J + C + 1
		if (temp < 16){ 
			k = temp; 
		}
		else{ 
			k = temp - 16;
		}
		varietyState.set_j((char)k);
		
		// Z1 takes its new value here, and the X1 step below reads this new value rather than the
		// old one.
		varietyState.set_z1(substA[varietyState.get_a()]);		//Z1 = substA[A]
		
		//大变换2
		temp = varietyState.get_z2() - ch;	//Z2 - BUF[i]
		if (temp >= 0){ 
			k = temp; 
		}
		else{ 
			k = temp + 256;
		}
		varietyState.set_t2((char)k);

		k = varietyState.get_t2() ^ szKey[varietyState.get_j()]; 
		varietyState.set_a((char)k);	//(T2 XOR key[J]) ->A
		
		temp = varietyState.get_a() - varietyState.get_y2();	//A - Y2
		if (temp >= 0){
			k = temp; 
		}
		else{ 
			k = temp + 256;
		}
		varietyState.set_a((char)k);
		// B records a borrow in A - Y2 and is 1 when the subtraction went negative.
		if (temp >= 0){ 
			k = 0;
		}
		else{ 
			k = 1;
		}
		varietyState.set_b((char)k);	//B
		
		// J advances by 2 without a borrow and by 1 with one; J is at most 15, so temp is at most
		// 17 and one subtraction of 16 is enough.
		temp = varietyState.get_j() + 2 - varietyState.get_b();	//J + 2 - B
		if (temp < 16){ 
			k = temp; 
		}
		else{ 
			k = temp - 16;
		}
		varietyState.set_j((char)k);
		
		varietyState.set_z2(substB[varietyState.get_a()]);
		
		//大变换3
		temp = varietyState.get_z3() + ch;	//Z3 + BUF[i]
		if (temp < 256){
			k = temp; 
		}
		else{
			k = temp - 256;
		}
		varietyState.set_t3((char)k);
		
		k = varietyState.get_t3() ^ szKey[varietyState.get_j()]; 
		varietyState.set_a((char)k);	//(T3 XOR key[J]) ->A
		
		temp = varietyState.get_a() - varietyState.get_y3();	//A - Y3
		if (temp >= 0){
			k = temp; 
		}
		else{ 
			k = temp + 256;
		}
		varietyState.set_a((char)k);
		if (temp >= 0){
			k = 0; 
		}
		else{ 
			k = 1;
		}
		varietyState.set_b((char)k);	//B
		
		temp = varietyState.get_j() + 2 - varietyState.get_b();	//J + 2 - B
		if (temp < 16){ 
			k = temp; 
		}
		else{ 
			k = temp - 16;
		}
		varietyState.set_j((char)k);
		
		varietyState.set_z3(substC[varietyState.get_a()]);
		
		
		//获Ex
		k = varietyState.get_z1() ^ ch;	//data = Z1 XOR BUF[i]
		varietyState.set_a((char)k);
		
		temp = varietyState.get_a() + varietyState.get_x1();	//data + X1
		if (temp < 256){ 
			k = temp; 
		}
		else{ 
			k = temp - 256;
		}
		varietyState.set_a((char)k);
		
		varietyState.set_y1(substB[varietyState.get_a()]);	//Y1 = substB(data)
		
		// A bitwise select: bits set in T2 take the bit from Y1 and clear bits take it from Z1.
		// The ~ widens to an int with high bits set, but the AND with Z1 (at most 255) clears
		// them. Example: T2 = 0xF0, Y1 = 0xAB, Z1 = 0x12 gives 0xA0 | 0x02 = 0xA2.
		k = varietyState.get_t2() & varietyState.get_y1() | (~varietyState.get_t2()) & varietyState.get_z1();	//WORD = (T2 & Y1)|(~T2 & Z1)
		varietyState.set_a((char)k);
		
		// The new X1 is the selected word plus the T1 from round 1, modulo 256.
		temp = varietyState.get_a() + varietyState.get_t1();	//WORD + T1
		if (temp < 256){ 
			k = temp; 
		}
		else{ 
			k = temp - 256;
		}
		varietyState.set_x1((char)k);
		//获EX
		k = varietyState.get_z2() ^ ch;	//data = Z2 XOR BUF[i]
		varietyState.set_a((char)k);
		
		temp = varietyState.get_a() - varietyState.get_x2();	//data - X2
		if (temp >= 0){
			k = temp; 
		}
		else{ 
			k = temp + 256;
		}
		varietyState.set_a((char)k);
		
		varietyState.set_y2(substC[varietyState.get_a()]);	//Y2 = substC(data)
		
		k = varietyState.get_t3() & varietyState.get_y2() | (~varietyState.get_t3()) & varietyState.get_z2();	//WORD = (T3 & Y2)|(~T3 & Z2)
		varietyState.set_a((char)k);
		
		temp = varietyState.get_a() + varietyState.get_t2();	//WORD + T2
		if (temp < 256){ 
			k = temp; 
		}
		else{ 
			k = temp - 256;
		}
		varietyState.set_x2((char)k);
		
		//获EX
		k = varietyState.get_z3() ^ ch;	//data = Z3 XOR BUF[i]
		varietyState.set_a((char)k);
		
		temp = varietyState.get_a() + varietyState.get_x3();	//data + X3
		if (temp < 256){ 
			k = temp; 
		}
		else{
			k = temp - 256;
		}
		varietyState.set_a((char)k);
		
		varietyState.set_y3(substA[varietyState.get_a()]);	//Y3 = substA(data)
		
		k = varietyState.get_t1() & varietyState.get_y3() | (~varietyState.get_t1()) & varietyState.get_z3();	//WORD = (T1 & Y3)|(~T1 & Z3)
		varietyState.set_a((char)k);
		
		// Subtraction modulo 256: a word of 0x10 with T3 = 0x20 gives -16, which becomes 240.
		temp = varietyState.get_a() - varietyState.get_t3();	//WORD - T3
		if (temp >= 0){
			k = temp; 
		}
		else{ 
			k = temp + 256;
		}
		varietyState.set_x3((char)k);
	}

	
	/**
	 * Runs a sample key and buffer through the full construct, calKey and getResultKey sequence,
	 * then prints the numeric character codes of the eight result characters, separated by spaces.
	 * Any validation exception is printed instead. The sample key uses only decimal digits, so it
	 * passes the uppercase-hex check.
	 */
	public static void main(String[] args) {
		String initKey = "12345678901234567890123456789012";
		String szbuf = "aasdf122ads dsafadsf 21l423j 1o2p4u902 op1494 12094u239104 12034u";
		char[] chbuf = szbuf.toCharArray();
	
		try {
			SA2 sa = new SA2(initKey.toCharArray(), chbuf);
			sa.calKey();
			char[] chr = sa.getResultKey();
			for (int i = 0; i < RET_KEY_LEN; i++){
				System.out.print(String.valueOf((int)chr[i]) + " ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	

}
