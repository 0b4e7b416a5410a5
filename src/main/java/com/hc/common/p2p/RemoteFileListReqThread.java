/*
 * Fetches a remote file listing over an IOTC session on its own thread, then pulls a thumbnail for
 * each listed file into the app cache directory. run sends an info request and reads one JSON
 * reply, handleResp parses replies, and dispatch acts on the command name. An info reply sizes the
 * transfer and requests the compressed listing, which is fed back through handleResp as GZip data;
 * the listing reply then fills and sorts _fileList. Payloads arrive as numbered chunks through
 * receiveFileList, which keeps batch flags, counters and the chunk map in instance fields; both of
 * its callers set the size fields before each call. Results and failures are posted as
 * RemoteFileInfoEvent objects on the default EventBus.
 */
package com.hc.common.p2p;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hc.domain.TransFileChunkHeader;
import com.hc.event.RemoteFileInfoEvent;
import com.hc.iaparam.P2PCmd;
import com.hc.util.ByteUtils;
import com.hc.util.JacksonUtil;
import com.hc.util.SortUtils;
import com.tutk.IOTC.IOTCAPIs;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public class RemoteFileListReqThread extends Thread
{
	/**
	 * run reads the info reply in a single read of at most this many bytes.
	 */
	final int MAX_RESP_LEN = 1024 + 2;

	/**
	 * Consecutive read timeouts allowed while waiting for resent chunks before the flag array is
	 * sent again.
	 */
	private static final int TIMEOUT_COUNT = 10;
	public static final int MAXSIZE_RECVBUF = 15360;
	byte[] _recvBuf = new byte[MAX_RESP_LEN];
	private static final int BUFFER_MAX_IOTC = 1380;
	/**
	 * Payload bytes per chunk: the IOTC packet size minus the chunk header. A byte size divided by
	 * this gives the chunk count.
	 */
	private static final int FILE_CHUNK_SIZE = BUFFER_MAX_IOTC - TransFileChunkHeader.HEADERLEN;
	/**
	 * One flag per chunk of a full batch, indexed by sequence modulo _checkPoint: 1 means missing
	 * and 0 means received. The array itself is written to the peer at each checkpoint.
	 */
	private byte[] _batchRecvedFlags;
	/**
	 * Same flags for the final, shorter batch; its length is the chunk count modulo _checkPoint.
	 */
	private byte[] _lastBatchRecvedFlags;

	private byte[] _recvFileBuf = new byte[BUFFER_MAX_IOTC];

	private ArrayList<P2PCmd.GetRemoteFileListResp.FileItem> _fileList = new ArrayList<P2PCmd.GetRemoteFileListResp.FileItem>();

	private int _fileListSize = 0;
	private boolean _isRecvingFile = false;
	private boolean _isCheckPoint = false;
	private boolean _isLastBatch = false;
	/**
	 * Full batches confirmed complete in the current transfer. It is compared with _chunkSeq /
	 * _checkPoint to detect the end of a batch.
	 */
	private int _batchCount = 0;
	/**
	 * Sequence of the last chunk read; it stays -1 until the first chunk arrives, so no batch end
	 * is detected early.
	 */
	private int _chunkSeq = -1;
	/**
	 * Batch size in chunks.
	 */
	private int _checkPoint = 100;
	private int _fileChunksCnt = 0;
	private int _lastBatchChunks = 0;
	/**
	 * Chunks still missing in the batch being checked. It is summed from the flag array and
	 * counted down as resent chunks arrive.
	 */
	private int _indexCheck = 0;

	private RandomAccessFile _fileOutput;
	/**
	 * Bytes still expected, lowered by each chunk's header length. A checkpoint ends the transfer
	 * once this reaches zero or below.
	 */
	private long _recvFileSize = 0;

	/**
	 * Chunk payloads keyed by sequence, so resent or out-of-order chunks land in their own slot
	 * and are merged in order.
	 */
	private SparseArray<byte[]> _respBytesMap = new SparseArray<byte[]>();

	private Context _context;
	private ClientTunnelService _iotcService;

	public RemoteFileListReqThread(Context context)
	{
		this._context = context;
		_iotcService = ClientTunnelService.getClientInst(context);
	}

	@Override
	public void run()
	{
		P2PCmd p2pCmd = new P2PCmd();
		P2PCmd.GetRemoteFileListInfoReq getFileReq = new P2PCmd.GetRemoteFileListInfoReq(1);
		p2pCmd.setCmd(P2PCmd.GetRemoteFileListInfoReq.class.getSimpleName());
		p2pCmd.msgBody = JacksonUtil.obj2Json(getFileReq);

		String jsonCmd = JacksonUtil.obj2Json(p2pCmd);
		byte[] bytesCmd = jsonCmd.getBytes();

		// The request goes out on channel 2 with a 2000 ms timeout; the reply is read from the
		// same channel with a 10000 ms timeout.
		int writeNum = IOTCAPIs.IOTC_Session_Write_Reliable(_iotcService.getIOTCSessionID(), bytesCmd, bytesCmd.length,
				2, 2000);
		// 请求超时。
		if (writeNum < 0)
		{
			System.out.println("IOTC_Session_Write_Reliable error ret:" + writeNum + "@GetRemoteFileReqThread");
			EventBus.getDefault().post(new RemoteFileInfoEvent(RemoteFileInfoEvent.NO_RESP));
		}
		else
		{
			int readRet = IOTCAPIs.IOTC_Session_Read(_iotcService.getIOTCSessionID(), _recvBuf, MAX_RESP_LEN, 10000,
					2);
			if (readRet > 0)
			{
				// The info reply is handled as plain, uncompressed JSON.
				handleResp(_recvBuf, readRet, false);
			}
			else
			{
				System.out.println("IOTC_Session_Read error ret:" + readRet + "@GetRemoteFileReqThread");
				EventBus.getDefault().post(new RemoteFileInfoEvent(RemoteFileInfoEvent.NO_RESP));
			}
		}
	}

	/**
	 * Collects the chunks of one transfer, sized by _fileChunksCnt and _recvFileSize, and returns
	 * their payloads merged in sequence order, or null when resends stall. Chunks are read until a
	 * batch ends or reads keep failing. The flag array is then sent, and missing chunks are read
	 * back until the batch is complete.
	 */
	private byte[] receiveFileList()
	{
		byte[] allBytesResp = new byte[0];
		int timeoutCount = 0;
		int _readTryCount = 0;
		_isCheckPoint = false;
		_batchCount = 0;
		_indexCheck = 0;

		do
		{
			// Set on every pass, so the loop ends only through break, return null or an interrupt.
			_isRecvingFile = true;
			if (_isCheckPoint)
			{
				if (_isLastBatch == false)
				{
					// After the flags are written, the 1 entries are summed, which gives the
					// number of chunks this batch still lacks.
					IOTCAPIs.IOTC_Session_Write_Reliable(_iotcService.getIOTCSessionID(), _batchRecvedFlags, _batchRecvedFlags.length,
							2, 1000);
					for (int i = 0; i < _batchRecvedFlags.length; i++)
					{
						_indexCheck += _batchRecvedFlags[i];
					}
				}
				else
				{
					IOTCAPIs.IOTC_Session_Write_Reliable(_iotcService.getIOTCSessionID(), _lastBatchRecvedFlags, _lastBatchRecvedFlags.length,
							2, 1000);
					for (int i = 0; i < _lastBatchRecvedFlags.length; i++)
					{
						_indexCheck += _lastBatchRecvedFlags[i];
					}
				}
				/* 检查是否接收完本批次的数据包，是则批次计数加一并退出校验 */
				boolean isCheckOver;
				// When nothing is missing, the batch is confirmed at once without entering the
				// resend loop.
				if (0 == _indexCheck)
				{
					_batchCount++;
					isCheckOver = true;
				}
				else
				{
					isCheckOver = false;
				}

				/* 如果本批次没有接收完所有数据包，继续校验 */
				int ret2;
				int ret3;
				int count = 0;
				while (!isCheckOver)
				{
					System.out.println("进入丢发接受流程" + _indexCheck);
					count++;
					int reReadNum = IOTCAPIs.IOTC_Session_Read(_iotcService.getIOTCSessionID(), _recvFileBuf, BUFFER_MAX_IOTC, 1000,
							2);
					if (reReadNum > 0)
					{
						timeoutCount = 0;
						recvLostDataPackage();
						// Each successful read counts as one recovered chunk, whatever sequence it
						// carries.
						_indexCheck--;
					}
					else
					{
						timeoutCount++;
					}

					// Once the batch is whole, the updated flags are sent again before the batch
					// counter advances.
					if (0 == _indexCheck)
					{
						if (_isLastBatch == false)
						{
							ret2 = IOTCAPIs.IOTC_Session_Write_Reliable(_iotcService.getIOTCSessionID(), _batchRecvedFlags, _batchRecvedFlags.length,
									2, 1000);
						}
						else
						{
							ret2 = IOTCAPIs.IOTC_Session_Write_Reliable(_iotcService.getIOTCSessionID(), _lastBatchRecvedFlags, _lastBatchRecvedFlags.length,
									2, 1000);
						}
						System.out.println("ret2 :" + ret2 + "  |  _indexCheck :" + _indexCheck);
						isCheckOver = true;
						_batchCount++;
					}

					// After ten timeouts in a row, the flags are resent with a shorter 500 ms
					// timeout.
					if (timeoutCount >= TIMEOUT_COUNT)
					{
						timeoutCount = 0;
						isCheckOver = false;
						if (_isLastBatch == false)
						{
							ret3 = IOTCAPIs.IOTC_Session_Write_Reliable(_iotcService.getIOTCSessionID(), _batchRecvedFlags, _batchRecvedFlags.length,
									2, 500);
						}
						else
						{
							ret3 = IOTCAPIs.IOTC_Session_Write_Reliable(_iotcService.getIOTCSessionID(), _lastBatchRecvedFlags, _lastBatchRecvedFlags.length,
									2, 500);
						}
						System.out.println("ret3 :" + ret3 + "  |  _indexCheck :" + _indexCheck);
						// count grows on every pass, so it is at least 10 whenever timeoutCount
						// reaches 10. This return is therefore taken on the first run of ten
						// straight timeouts, and callers treat null as a failed transfer.
						if (count >= 10)
						{
							return null;
						}
					}
				}
				_isCheckPoint = false;
				/* 并清空异常计数 */
				_readTryCount = 0;
				// 重置批次状态数组的值为1
				Arrays.fill(_batchRecvedFlags, (byte) 1);
				Arrays.fill(_lastBatchRecvedFlags, (byte) 1);
				// A checkpoint is the only exit that returns data. It stops here once the byte
				// count is used up; otherwise reading goes on with the next batch.
				if (_recvFileSize <= 0)
				{
					break;
				}
			}
			else
			{
				int readNum = IOTCAPIs.IOTC_Session_Read(_iotcService.getIOTCSessionID(), _recvFileBuf, BUFFER_MAX_IOTC, 1000, 2);
				if (readNum > 0)
				{
					_readTryCount = 0;
					recvFileChunk(readNum);
				}
				else
				{
					_readTryCount++;
				}

				// Five failed reads in a row force a checkpoint, so a lost chunk at the end of a
				// batch does not stall the loop.
				if (_readTryCount > 4)
				{
					_isCheckPoint = true;
				}
				if (!_isLastBatch)
				{
					/* 每接受完一个批次的数据包，进行丢发数据包校验 */
					if ((_batchCount == _chunkSeq / _checkPoint) && (_chunkSeq % _checkPoint == _checkPoint - 1))
					{
						_isCheckPoint = true;
					}
				}
				else
				{
					// In the last batch the checkpoint comes at the final chunk; 250 chunks end at
					// sequence 249.
					if (_chunkSeq == (_fileChunksCnt - 1))
					{
						_isCheckPoint = true;
					}
				}
			}
		}
		while (!Thread.currentThread().isInterrupted() && _isRecvingFile);
		/* 批量数据有可能接收还没有结束就超时了，可能遗漏了部分数据包的接收 */
		for (int i = 0; i < _fileChunksCnt; i++)
		{
			allBytesResp = ByteUtils.getMergeBytes(allBytesResp, _respBytesMap.get(i));
		}
		_respBytesMap.clear();
		Log.e("RemoteFileThumbResp", "write : rawdatasize:" + allBytesResp.length);
		return allBytesResp;
	}

	/**
	 * Parses the chunk header in _recvFileBuf, marks the chunk received in its batch's flag array,
	 * stores the payload and lowers the remaining byte count.
	 */
	private void recvFileChunk(int readLen)
	{
		try
		{
			TransFileChunkHeader chunkHeader = new TransFileChunkHeader(_recvFileBuf);
			_chunkSeq = chunkHeader.getSeq();
			int fileChunkLen = chunkHeader.getLen();
			// Sequences at or past _fileChunksCnt - _lastBatchChunks belong to the final batch:
			// 250 chunks give 50 final ones, so 200 to 249 use the short array. When the count is
			// a multiple of 100, no sequence qualifies and the full array is used.
			if (_chunkSeq >= (_fileChunksCnt - _lastBatchChunks))
			{
				_isLastBatch = true;
				_lastBatchRecvedFlags[_chunkSeq % _checkPoint] = 0;
			}
			else
			{
				_isLastBatch = false;
				_batchRecvedFlags[_chunkSeq % _checkPoint] = 0;
			}

			System.out.println("数据包序号：" + _chunkSeq);
			_respBytesMap.put(_chunkSeq, ByteUtils.getSubBytes(_recvFileBuf, TransFileChunkHeader.HEADERLEN));

			_recvFileSize -= fileChunkLen;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Stores a resent chunk during a checkpoint and clears its flag. The flag array is chosen by
	 * the current _isLastBatch, not derived from the sequence.
	 */
	private void recvLostDataPackage()
	{
		try
		{
			TransFileChunkHeader tfch = new TransFileChunkHeader(_recvFileBuf);
			int chunkSeq = tfch.getSeq();
			int fileChunkLen = tfch.getLen();
			_respBytesMap.put(chunkSeq, ByteUtils.getSubBytes(_recvFileBuf, TransFileChunkHeader.HEADERLEN));

			_recvFileSize -= fileChunkLen;
			if (_isLastBatch == false)
			{
				_batchRecvedFlags[chunkSeq % _checkPoint] = 0;
			}
			else
			{
				_lastBatchRecvedFlags[chunkSeq % _checkPoint] = 0;
			}
			System.out.println("接受了  “" + chunkSeq + "”  号数据包");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Turns a reply buffer into a P2PCmd and dispatches it. len is used only when decompressing,
	 * and failures to decompress or parse return without posting an event.
	 */
	private void handleResp(byte[] gResp, int len, boolean isGZip)
	{
		byte[] bytesResp;

		if (isGZip)
		{
			try
			{
				bytesResp = ByteUtils.unGZip(gResp, len);
				if (bytesResp == null)
				{
					return;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
		}
		else
		{
			bytesResp = gResp;
		}

		// trim drops characters up to space at both ends, which includes the zero bytes after a
		// reply in the fixed-size buffer.
		String strCmd = new String(bytesResp).trim();

		P2PCmd p2pcmd;
		try
		{
			p2pcmd = (P2PCmd) JacksonUtil.json2Obj(strCmd, P2PCmd.class);
			if (p2pcmd == null)
			{
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		dispatch(p2pcmd);
	}

	private void dispatch(P2PCmd p2pCmd)
	{
		// An info reply gives the listing's byte size; chunk and batch counts are derived from it
		// before the listing itself is requested.
		if (p2pCmd.cmd.equalsIgnoreCase(P2PCmd.GetRemoteFileListInfoResp.class.getSimpleName()))
		{
			P2PCmd.GetRemoteFileListInfoResp fileListInfoResp = (P2PCmd.GetRemoteFileListInfoResp) JacksonUtil.json2Obj(p2pCmd.msgBody,
					P2PCmd.GetRemoteFileListInfoResp.class);
			_fileListSize = Integer.parseInt(fileListInfoResp.getChunkLen());

			_recvFileSize = _fileListSize;
			// The chunk count rounds up: with S = FILE_CHUNK_SIZE, a size of 2S+1 gives 3 chunks,
			// while exactly 2S gives 2.
			if (_fileListSize % FILE_CHUNK_SIZE > 0)
			{
				_fileChunksCnt = (int) (_fileListSize / FILE_CHUNK_SIZE) + 1;
			}
			else
			{
				_fileChunksCnt = (int) (_fileListSize / FILE_CHUNK_SIZE);
			}
			_lastBatchChunks = _fileChunksCnt % _checkPoint;
			_batchRecvedFlags = new byte[_checkPoint];
			_lastBatchRecvedFlags = new byte[_lastBatchChunks];
			// 重置批次状态数组的值为1
			Arrays.fill(_batchRecvedFlags, (byte) 1);
			Arrays.fill(_lastBatchRecvedFlags, (byte) 1);

			P2PCmd.GetRemoteFileListReq getFileListReq = new P2PCmd.GetRemoteFileListReq(1);
			// The incoming command object is reused for the follow-up request.
			p2pCmd.setCmd(P2PCmd.GetRemoteFileListReq.class.getSimpleName());
			p2pCmd.msgBody = JacksonUtil.obj2Json(getFileListReq);

			String jsonCmd = JacksonUtil.obj2Json(p2pCmd);
			byte[] bytesFileListCmd = jsonCmd.getBytes();

			int writeNum = IOTCAPIs.IOTC_Session_Write_Reliable(_iotcService.getIOTCSessionID(), bytesFileListCmd, bytesFileListCmd.length,
					2, 2000);
			if (writeNum >= 0)
			{
				byte[] allBytesResp = receiveFileList();
				if (allBytesResp == null)
				{
					EventBus.getDefault().post(new RemoteFileInfoEvent(RemoteFileInfoEvent.GET_RESP_FAIL));
				}
				else
				{
					// The merged chunks are passed as GZip data with _fileListSize as their
					// length, and the decompressed command is dispatched again.
					handleResp(allBytesResp, _fileListSize, true);
				}
			}
			else
			{
				System.out.println("IOTC_Session_Write_Reliable error ret:" + writeNum + "@GetRemoteFileReqThread");
				EventBus.getDefault().post(new RemoteFileInfoEvent(RemoteFileInfoEvent.NO_RESP));
			}
		}
		else if (p2pCmd.cmd.equalsIgnoreCase(P2PCmd.GetRemoteFileListResp.class.getSimpleName()))
		{
			P2PCmd.GetRemoteFileListResp resp;
			try
			{
				resp = (P2PCmd.GetRemoteFileListResp) JacksonUtil.json2Obj(p2pCmd.msgBody, P2PCmd.GetRemoteFileListResp.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}

			if (resp == null)
			{
				return;
			}

			// Only a reply with sequence 1 is used.
			if (resp.getSeq() != 1)
			{
				return;
			}

			JsonParser jsonParser = new JsonParser();
			JsonElement element;
			try
			{
				// The reply's msgBody holds a JSON array; each element is mapped to a FileItem and
				// appended.
				element = jsonParser.parse(resp.msgBody);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}

			JsonArray jsonArray = element.getAsJsonArray();
			Iterator<?> iterator = jsonArray.iterator();
			while (iterator.hasNext())
			{
				JsonObject jsonObject = (JsonObject) iterator.next();

				P2PCmd.GetRemoteFileListResp.FileItem file;
				try
				{
					file = (P2PCmd.GetRemoteFileListResp.FileItem) JacksonUtil.json2Obj(jsonObject.toString(),
							P2PCmd.GetRemoteFileListResp.FileItem.class);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// One unreadable item abandons the rest: there is no sorting, no HAS_RESP
					// event and no thumbnail fetch.
					return;
				}

				_fileList.add(file);
			}
			// 按文件名排序
			Collections.sort(_fileList, new SortUtils.FileNameComparator());
			Log.e("ListSize", "FileListSize: " + _fileList.size());
			// HAS_RESP is posted before any thumbnail is fetched; each cached thumbnail then gets
			// its own CompleteOneFileCacheEvent.
			EventBus.getDefault().post(new RemoteFileInfoEvent(RemoteFileInfoEvent.HAS_RESP));

			// 如果存在缓存文件，刷新列表，直接跳过
			if (_fileList != null)
			{
				int size = _fileList.size();
				if (size != 0)
				{
					for (int i = 0; i < size; i++)
					{
						int thumbLen = _fileList.get(i).thumbSize;
						String fileName = _fileList.get(i).fileName;
						P2PCmd thumbReqCmd;
						try
						{
							thumbReqCmd = new P2PCmd();
							thumbReqCmd.setCmd(P2PCmd.GetRemoteFileThumbReq.class.getSimpleName());
							P2PCmd.GetRemoteFileThumbReq req = new P2PCmd.GetRemoteFileThumbReq();
							req.setFileName(fileName);
							req.setFileType(_fileList.get(i).type);
							thumbReqCmd.msgBody = JacksonUtil.obj2Json(req);
							String jsonCmd = JacksonUtil.obj2Json(thumbReqCmd);
							int dotIndex = fileName.lastIndexOf(".");
							// The last extension is replaced with .jpeg: "clip.mp4" becomes
							// "clip.jpeg", and a name without a dot just gains ".jpeg".
							String cacheFileName = (dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName) + ".jpeg";

							File cacheDir = _context.getCacheDir();
							File thumbFile = new File(cacheDir.getAbsolutePath() + "/" + cacheFileName);
							// Names that resolve outside the cache directory, for example through
							// "../", are skipped.
							if (!isInsideDir(cacheDir, thumbFile))
							{
								continue;
							}
							// A cached file of exactly thumbSize bytes counts as current and is
							// not fetched again.
							if (!thumbFile.exists() || thumbFile.length() != thumbLen)
							{
								thumbFile.createNewFile();
								// receiveFileList works from these shared fields, so they are
								// recomputed from thumbLen for each thumbnail, the same way as for
								// the listing.
								_fileListSize = thumbLen;
								_recvFileSize = _fileListSize;
								if (_fileListSize % FILE_CHUNK_SIZE > 0)
								{
									_fileChunksCnt = (int) (_fileListSize / FILE_CHUNK_SIZE) + 1;
								}
								else
								{
									_fileChunksCnt = (int) (_fileListSize / FILE_CHUNK_SIZE);
								}
								_lastBatchChunks = _fileChunksCnt % _checkPoint;
								_batchRecvedFlags = new byte[_checkPoint];
								_lastBatchRecvedFlags = new byte[_lastBatchChunks];
								// 重置批次状态数组的值为1
								Arrays.fill(_batchRecvedFlags, (byte) 1);
								Arrays.fill(_lastBatchRecvedFlags, (byte) 1);
								if (getFileThumb(jsonCmd, thumbFile, thumbLen) != 0)
								{
									// 缩略图获取失败，跳出循环，不再请求后续缩略图
									EventBus.getDefault().post(new RemoteFileInfoEvent.GetFileThumbFailEvent());
									break;
								}
								EventBus.getDefault().post(new RemoteFileInfoEvent.CompleteOneFileCacheEvent(fileName));
							}

						}
						catch (Exception e)
						{
							e.printStackTrace();
							// Any exception, including an IOException from isInsideDir or
							// createNewFile, stops the remaining thumbnails without posting an
							// event.
							break;
						}
					}
				}
			}
		}
		else
		{
			System.out.println("Uncognized command:" + p2pCmd.cmd);
		}
	}

	/**
	 * True when the file's canonical path lies below dir. The added separator keeps a sibling such
	 * as "cache2" from matching "cache", and dir itself never matches.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String basePath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath + File.separator);
	}

	/**
	 * Returns this thread's own list, not a copy, or null while it is empty.
	 */
	public ArrayList<P2PCmd.GetRemoteFileListResp.FileItem> getRemoteFileList()
	{
		if (_fileList != null && _fileList.size() > 0)
		{
			return _fileList;
		}
		else
			return null;
	}

	/**
	 * Sends one thumbnail request and writes the first thumbLen received bytes to file from offset
	 * 0. Returns 0 on success, -2 if the request cannot be sent, and -3 if the transfer returns
	 * null or the write throws an IOException.
	 */
	private int getFileThumb(String jsonCmd, File file, int thumbLen)
	{
		int result = -3;
		int writeNum = IOTCAPIs.IOTC_Session_Write_Reliable(_iotcService.getIOTCSessionID(), jsonCmd.getBytes(), jsonCmd.getBytes().length,
				2, 2000);
		if (writeNum < 0)
		{
			result = -2;
			System.out.println("IOTC_Session_Write_Reliable error ret:" + writeNum + "@GetRemoteFileReqThread");
		}
		else
		{
			byte[] allBytesResp = receiveFileList();
			if (allBytesResp != null)
			{
				try
				{
					_fileOutput = new RandomAccessFile(file.getAbsolutePath(), "rw");
					_fileOutput.seek(0);
					_fileOutput.write(allBytesResp, 0, thumbLen);
					result = 0;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (_fileOutput != null)
					{
						try
						{
							_fileOutput.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		return result;
	}
}
